/*
 * Holds one attendance status snapshot parsed from the server, with every value kept as a string
 * except the beacon list. AbsentAsyncPro2 fills one through the setters after a START or RESETTING
 * request. It is Serializable, so instances can be written into a Bundle or Intent extra.
 */
package norvefen.absent2;

import java.io.Serializable;
import java.util.ArrayList;

public class AbsentData implements Serializable {
	//	###################################리스트 받아오는 Arraylist 형태 #####################################
	
	public static final int START = 0;
	/**
	 * Together with START above, these are the operation codes AbsentAsyncPro2 switches on and
	 * passes to AbsentUtil2.Connector_JSON.
	 */
	public static final int RESETTING = 1;
	public static final int GOWORK = 2;
	public static final int GOWORK_PRO = 3;
	public static final int LEAVE = 4;
	public static final int LEAVE_PRO = 5;
	
	String currentTime; 
	String startTime; 
	String endTime; 
	String goWorkTime;
	String leaveWorkTime; 
	String nightOvertime; 
	String holidayOvertime; 
	String flag;
	/**
	 * A string rather than a boolean; AbsentAsyncPro2 sets it to "false" when the response omits
	 * it.
	 */
	String earlyLeaveWork;
	String workPlace;
	/**
	 * Coordinates are stored as strings; AbsentAsyncPro2 stores "0" for any location missing from
	 * the response.
	 */
	String lat1;
	String lon1;
	String lat2;
	String lon2;
	String lat3;
	String lon3;
	String absence;
	/**
	 * The setter keeps the caller's list reference, so later changes to that list show through
	 * getBeacon.
	 */
	ArrayList<String> beacons;
	
	public ArrayList<String> getBeacon() {
		return beacons;
	}
	public void setBeacon(ArrayList<String> beacons) {
		this.beacons = beacons;
	}
	public String getAbsence() {
		return absence;
	}
	public void setAbsence(String absence) {
		this.absence = absence;
	}
	public String getLon2() {
		return lon2;
	}
	public void setLon2(String lon2) {
		this.lon2 = lon2;
	}
	public String getLon3() {
		return lon3;
	}
	public void setLon3(String lon3) {
		this.lon3 = lon3;
	}
	public String getLon1() {
		return lon1;
	}
	public void setLon1(String lon1) {
		this.lon1 = lon1;
	}
	public String getLat2() {
		return lat2;
	}
	public void setLat2(String lat2) {
		this.lat2 = lat2;
	}
	public String getLat3() {
		return lat3;
	}
	public void setLat3(String lat3) {
		this.lat3 = lat3;
	}
	public String getLat1() {
		return lat1;
	}
	public void setLat1(String lat1) {
		this.lat1 = lat1;
	}
	public String getWorkPlace() {
		return workPlace;
	}
	public void setWorkPlace(String workPlace) {
		this.workPlace = workPlace;
	}
	public String getearlyLeaveWork() {
		return earlyLeaveWork;
	}
	public void setearlyLeaveWork(String earlyLeaveWork) {
		this.earlyLeaveWork = earlyLeaveWork;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getHolidayOvertime() {
		return holidayOvertime;
	}
	public void setHolidayOvertime(String holidayOvertime) {
		this.holidayOvertime = holidayOvertime;
	}
	public String getnightOvertime() {
		return nightOvertime;
	}
	public void setnightOvertime(String nightOvertime) {
		this.nightOvertime = nightOvertime;
	}
	public String getLeaveWorkTime() {
		return leaveWorkTime;
	}
	public void setLeaveWorkTime(String leaveWorkTime) {
		this.leaveWorkTime = leaveWorkTime;
	}
	public String getGoWorkTime() {
		return goWorkTime;
	}
	public void setGoWorkTime(String goWorkTime) {
		this.goWorkTime = goWorkTime;
	}
	public String getCurrentTime() {
		return currentTime;
	}
	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
