/*
 * Helpers for an attendance screen: current clock readings, conversions of go-work, end, leave and
 * current times into dial angles or minute offsets from the start of work, a same-day check, GPS
 * and reverse-geocoding helpers, a great-circle distance, and one network method. Each gradation
 * method splits a millisecond time into hour and minute through getSplitMilliHour and
 * getSplitMilliMin, or an end-time string through the getSplitHHmm pair, then combines them.
 * Connector_JSON reads the token, company ID and company base URL from SessionData on every call
 * and posts them with mode-specific parameters, so it needs a stored session to return anything.
 */
package norvefen.absent2;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.provider.Settings;

import norvefen.data.SessionData;
import norvefen.util.DateUtil;
import norvefen.util.ServerConnector;
import norvefen.util.StringUtil;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AbsentUtil2 {
	
	AbsentCheckFragment2 acf = AbsentCheckFragment2.mAbsentCheckFragment2;

	/**
	 * Hour of day, 0 to 23, from a fresh calendar in the default time zone.
	 */
	public static int getHour() {
		return new GregorianCalendar().get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * Same minute as getIntMin, returned as a float so the minute arithmetic in getNow_Gradation
	 * stays in float.
	 */
	public static float getMin() {
		return new GregorianCalendar().get(Calendar.MINUTE);
	}
	
	public static int getIntMin() {
		return new GregorianCalendar().get(Calendar.MINUTE);
	}

	/**
	 * Null gives 0. Otherwise the millis become a date-time string through
	 * DateUtil.changeDateTime, and its hour part is parsed, so a non-numeric part throws
	 * NumberFormatException. Callers below pass a primitive long, which autoboxes and is never
	 * null.
	 */
	public static int getSplitMilliHour(Long value1) {
		int ans;
		if (value1 == null)
			ans = 0;
		else {
			String value2 = DateUtil.changeDateTime(value1);
			ans = Integer.valueOf(StringUtil.splitHour(value2));
		}
		return ans;
	}

	/**
	 * Minute counterpart of getSplitMilliHour, with the same null rule, parsed as a float.
	 */
	public static float getSplitMilliMin(Long value1) {
		float ans;
		if (value1 == null)
			ans = 0;
		else {
			String value2 = DateUtil.changeDateTime(value1);
			ans = Float.valueOf(StringUtil.splitMin(value2));
		}
		return ans;
	}
	
	public static int getSplitHHmm_Hour(String value1) {
		int ans;
		if (value1 == null)
			ans = 0;
		else {
			ans = Integer.valueOf(StringUtil.splitHour(value1));
		}
		return ans;
	}

	public static float getSplitHHmm_Min(String value1) {
		float ans;
		if (value1 == null)
			ans = 0;
		else {
			ans = Float.valueOf(StringUtil.splitMin(value1));
		}
		return ans;
	}

	/**
	 * Maps an end time to degrees on a dial of k hours. For 18 h 30 min on a 24-hour dial, 360 ×
	 * 18.5 / 24 = 277.5; ovMin / 60 keeps its fraction because ovMin is a float.
	 */
	public static float getOverTime_Angle(String endTime, boolean is24) {
		int ovHour = getSplitHHmm_Hour(endTime);
		float ovMin = getSplitHHmm_Min(endTime);
		int k;
		if(is24)
			k = 24;
		else
			k = 12;
		float ans = 360f * (ovHour + (ovMin/60))/k;
		return ans;
	}
	
	public static float getStart_Gradation(long GoWorkTime, boolean is24) {
		int ah = getSplitMilliHour(GoWorkTime);
		float am = getSplitMilliMin(GoWorkTime);
		// 15 degrees per hour and 0.25 per minute spread 360 degrees over 24 hours, so a 9:20
		// start gives 135 + 5 = 140.
		float Start = (float) (ah*15 + am*0.25);
		return Start;
	}	
	
	/**
	 * Minutes from go-work time to now: a 9:00 start with now at 10:15 gives 615 − 540 = 75. The
	 * result is negative before the start and does not wrap at midnight: a 22:00 start with now at
	 * 01:00 gives 60 − 1320 = −1260.
	 */
	public static float getNow_Gradation(long GoWorkTime) {
		int h = getHour();
		float m = getMin();
		int ah = getSplitMilliHour(GoWorkTime);
		float am = getSplitMilliMin(GoWorkTime);
		float Now = h*60 + m - (ah*60 + am);
		return Now;
	}
	
	/**
	 * Minutes from go-work time to end time: 9:00 to 18:30 gives 1110 − 540 = 570, with the same
	 * no-wrap rule as getNow_Gradation.
	 */
	public static float getOverTime_Gradation(long GoWorkTime, String endTime) {
		int ah = getSplitMilliHour(GoWorkTime);
		float am = getSplitMilliMin(GoWorkTime);
		int ovHour = getSplitHHmm_Hour(endTime);
		float ovMin = getSplitHHmm_Min(endTime);
		float Over = ovHour*60 + ovMin - (ah*60 + am);
		return Over;
	}	
	
	/**
	 * Minutes from the go-work time to midnight are 1440 minus the start, so a 9:00 start gives
	 * 900.
	 */
	public static float getMidnight_Gradation(long GoWorkTime) {
		int ah = getSplitMilliHour(GoWorkTime);
		float am = getSplitMilliMin(GoWorkTime);
		float Midnight = 1440 - (ah*60 + am);
		return Midnight;
	}	
	
	/**
	 * Both times count only the hour and minute of their own day, so a leave after midnight gives
	 * a negative span.
	 */
	public static float getLeave_Gradation(long GoWorkTime, long LeaveTime) {
		int oh = getSplitMilliHour(LeaveTime);
		float om = getSplitMilliMin(LeaveTime);
		int ah = getSplitMilliHour(GoWorkTime);
		float am = getSplitMilliMin(GoWorkTime);
		float Leave = oh*60 + (om) - (ah*60 + am);
		return Leave;
	}	

	//현재시각과 비교하여 서버에서 요청한 시간정보가 오늘 일자인지 판별 
	public static boolean isTodayDate(long getTime) {
	 
		// Both instants are formatted as yyyyMMdd in the default time zone and parsed back, which
		// sets each calendar to midnight of its day. compareTo then returns 0 only for the same
		// calendar date.
		long nowTime = System.currentTimeMillis(); 
		SimpleDateFormat simday = new SimpleDateFormat("yyyyMMdd");
		
		Date nowDate = new Date(nowTime);
		Date getDate = new Date(getTime);
		
		String nowformat = new SimpleDateFormat("yyyyMMdd").format(nowDate);
		String serverformat = new SimpleDateFormat("yyyyMMdd").format(getDate);
		
	    Calendar nowCal = Calendar.getInstance();
	    Calendar serverCal = Calendar.getInstance();
	    
	    try {
	    	nowCal.setTime(simday.parse(nowformat));
	    	serverCal.setTime(simday.parse(serverformat));
	    } catch (ParseException e) {
	      e.printStackTrace();
	    }
	    
	    return (nowCal.compareTo(serverCal) == 0);
	}
	
	/**
	 * Only the GPS provider is checked, so network location alone returns false.
	 */
	public static boolean isLocationSetting(Context context) {
		LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);  
        boolean isGpsEnable = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isGpsEnable;
	}
	
	public static void showGpsOption(Context context) {		
		Intent gpsOption = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
        context.startActivity(gpsOption);
	}	
	
	/**
	 * Reverse-geocodes one result into "locality thoroughfare featureName". A geocoder exception
	 * is swallowed and leaves list null; that case, like any null or empty part, yields the fixed
	 * Korean could-not-confirm message. An empty result list returns null.
	 */
	public static String getAddress(Context context, double lat, double lng) {
      String address = null;
     
      Geocoder geocoder = new Geocoder(context, Locale.getDefault()); 
      List<Address> list = null; 
      
      try {
      	list = geocoder.getFromLocation(
      	     lat, // 위도 
      	     lng, // 경도 
      	      1); // 얻어올 값의 개수 
      	  } catch (Exception e) {
      	         
      	  }
      
      if (list == null) { 
    	address = "위치를 확인할 수 없습니다.";
      } else {
    	  if(list.size()>0){ 
    		  Address addr = list.get(0); 		 
  			String locality = addr.getLocality(); 
  			String thoroughfare = addr.getThoroughfare(); 
  			String featureName = addr.getFeatureName(); 
  			
  			if (locality == null || thoroughfare == null || featureName == null
  					|| locality.equals("") || thoroughfare.equals("") || featureName.equals("")) {
  				address = "위치를 확인할 수 없습니다.";
  			} else {
  				address = new StringBuilder().append(locality).append(" ").append(thoroughfare).append(" ").append(featureName).toString();
  			}
    	 }
      }
      
      return address;
  }
	
	// 두 좌표 사이의 거리(m)
	public static double Distance(double lat1, double lon1, double lat2, double lon2){
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		// Rounding can push the cosine just past ±1 for identical or antipodal points, where
		// Math.acos would return NaN; clamping keeps the angle defined.
		dist = Math.acos(Math.max(-1.0, Math.min(1.0, dist)));
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515; // 각도를 마일로 변환
		dist = dist * 1.609344; // 1마일을 1.609344 km로 변환해준다.

		// One degree of arc ends as 60 × 1.1515 × 1.609344 × 1000 ≈ 111,189 m.
		return dist*1000;
	}
	
	private static double deg2rad(double deg){
		return (deg * Math.PI / 180.0);
	}
	
	private static double rad2deg(double rad){
		return (rad * 180 / Math.PI);
	}
	
	/**
	 * mode picks the endpoint: 0 and 1 (the reload) day record, 2 go-work check, 3 go-work
	 * confirm, 4 leave-work check, 5 leave-work confirm. Any other mode, or any failure, returns
	 * null.
	 */
	public static JSONObject Connector_JSON(Context context, String type1, String type2, String type3, int mode){
		// Stays null unless a case gets a response that parses as a JSON object. Any exception,
		// such as a non-numeric failCode or a non-JSON reply, is caught below, and null is
		// returned.
		JSONObject jsonResult = null;
		try {	

			SessionData mSession = new SessionData(context);
			String token = mSession.getToken();
			String mCompanyID = mSession.getCompanyID();
			
			String serverRes = null; 
			String companyURL = mSession.getCompanyURL();
			
			// cID and token lead every request, before any mode-specific parameters.
			List<Object> values = new ArrayList<Object>(); 
       		ServerConnector.addParameter(values, "cID", mCompanyID); 						
			ServerConnector.addParameter(values, "token", token); 
			
			switch(mode){
				case 0: 
				case 1: 
					serverRes = ServerConnector.sendMultipart(
							(companyURL + "/_app/attendance/day"), values);
					jsonResult = new JSONObject(serverRes);
					
					break;
				case 2:	
					//GPS or Beacon 정보 넘기기
					
					System.out.println("type1= "+type1);
					System.out.println("type2= "+type2);
					System.out.println("type3= "+type3);
					
					// A null type3 means GPS, sending type1 and type2 as lat and lon. Otherwise
					// only the beacon id goes, and the coordinates are dropped.
					if(type3 == null) {
						ServerConnector.addParameter(values, "lat", type1);			//type1 = lat							
						ServerConnector.addParameter(values, "lon", type2);			//type2 = lon
						ServerConnector.addParameter(values, "type", "gps");
					}
					else {
						ServerConnector.addParameter(values, "bID", type3);			//type3 = bID	
						ServerConnector.addParameter(values, "type", "beacon");
					}
					
					serverRes = ServerConnector.sendMultipart(
							(companyURL + "/_app/attendance/goWork"), values);

					System.out.println("serverRes1= "+serverRes);
					jsonResult = new JSONObject(serverRes);
					
					break;
					
				case 3:	
					//출근확정
					
					System.out.println("lateReason= "+type2);
					System.out.println("goWorkPlaceReason= "+type3);
					
					// type1 must be numeric. Codes 2 and 3 send type2 as the late or place reason,
					// 5 sends both, and any other code confirms with no reason.
					switch(Integer.valueOf(type1)) {			// type1 = failCode
						case 2:
							ServerConnector.addParameter(values, "lateReason", type2);			//type2 = lateReason
							break;
						
						case 3:
							ServerConnector.addParameter(values, "goWorkPlaceReason", type2);	//type2 = goWorkPlaceReason
							break;
						case 5:
							ServerConnector.addParameter(values, "lateReason", type2);			//type2 = lateReason
							ServerConnector.addParameter(values, "goWorkPlaceReason", type3);	//type3 = goWorkPlaceReason
							break;
					}
					
					serverRes = ServerConnector.sendMultipart(
							(companyURL + "/_app/attendance/goWork/confirmation"), values);
					jsonResult = new JSONObject(serverRes);
					
					break;
					
				case 4:	
					//퇴근처리
					
					//GPS or Beacon 정보 넘기기
					if(type3 == null) {
						ServerConnector.addParameter(values, "lat", type1);			//type1 = lat
						ServerConnector.addParameter(values, "lon", type2);			//type2 = lon
						ServerConnector.addParameter(values, "type", "gps");
					}
					else {
						ServerConnector.addParameter(values, "bID", type3);			//type3 = bID	
						ServerConnector.addParameter(values, "type", "beacon");
					}
					
					serverRes = ServerConnector.sendMultipart(
							(companyURL + "/_app/attendance/leaveWork"), values);
					jsonResult = new JSONObject(serverRes);
					
					break;
					
				case 5:	
					//퇴근확정
					
					switch(Integer.valueOf(type1)) {			// type1 = failCode		
						case 2:
							ServerConnector.addParameter(values, "leaveWorkReason", type2);			//type2 = leaveWorkReason
							break;
						
						case 3:
							ServerConnector.addParameter(values, "leaveWorkPlaceReason", type2);	//type2 = leaveWorkPlaceReason
							break;
						case 5:
							ServerConnector.addParameter(values, "leaveWorkReason", type2);			//type2 = leaveWorkReason
							ServerConnector.addParameter(values, "leaveWorkPlaceReason", type3);	//type3 = leaveWorkPlaceReason
							break;
					}					
					
					serverRes = ServerConnector.sendMultipart(
							(companyURL + "/_app/attendance/leaveWork/confirmation"), values);
					jsonResult = new JSONObject(serverRes);
					
					break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return jsonResult;
	}	
}
