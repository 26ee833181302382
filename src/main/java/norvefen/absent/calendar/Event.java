/*
 * Holds one calendar day's attendance values as plain strings, each stored and returned unchanged
 * through its own setter and getter with no checks or conversion, and null until set.
 */
package norvefen.absent.calendar;

/**
 * 날짜 관련 데이터를 담고 있는 데이터 객체
 */
public class Event {
	private String absence;
	/**
	 * A free-form marker string; its meaning is set entirely by whatever code reads and writes it.
	 */
	private String flag;
	private String holiday;
	/**
	 * Read and written through setcHoliday and getcHoliday, which spell the name differently from
	 * the field.
	 */
	private String choliday;
	/**
	 * The start and end work times are kept in whatever string format the caller supplies; nothing
	 * here parses them.
	 */
	private String goWorkTime;
	private String leaveWorkTime;
	private String workPlace;
	private String earlyLeaveWork;
	private String nightOvertime;
	private String holidayOvertime;
	
	public void setFlag(String ans){
		this.flag=ans;
	}
	public String getFlag(){
		return flag;
	}


	
	public void setEarlyLeaveWork(String ans){
		this.earlyLeaveWork =ans;
	}
	public String getEarlyLeaveWork(){
		return earlyLeaveWork;
	}
	
	public void setWorkPlace(String ans){
		this.workPlace =ans;
	}
	public String getWorkPlace(){
		return workPlace;
	}
	
	public void setAbsence(String ans){
		this.absence =ans;
	}
	public String getAbsence(){
		return absence;
	}
	
	public void setHoliday(String ans){
		this.holiday =ans;
	}
	
	public String getHoliday(){
		return holiday;
	}
	public void setcHoliday(String ans){
		this.choliday =ans;
	}
	public String getcHoliday(){
		return choliday;
	}
	
	
	public void setGoWorkTime(String ans){
		this.goWorkTime =ans;
	}
	public String getGoWorkTime(){
		return goWorkTime;
	}

	public void setLeaveWorkTime(String ans){
		this.leaveWorkTime =ans;
	}
	public String getLeaveWorkTime(){
		return leaveWorkTime;
	}
	public void setNightOvertime(String ans){
		this.nightOvertime =ans;
	}
	public String getNightOvertime(){
		return nightOvertime;
	}
	public void setHolidayOvertime(String ans){
		this.holidayOvertime =ans;
	}
	public String getHolidayOvertime(){
		return holidayOvertime;
	}
}
