/*
 * Static helpers for an attendance screen. They read check-in and check-out timestamps and the
 * scheduled start and end times from the shared map AbsentCheckFragment.Absent_ArrayList, then
 * turn them into angles on a 24-hour dial, minute offsets and status labels. Every time helper
 * reads that map, so it must already hold goWorkTime, leaveWorkTime, startTime and endTime. Other
 * helpers check GPS, turn a coordinate into a short address, measure distance between coordinates,
 * and post attendance requests to the company server, parsing each reply as JSON.
 */
package norvefen.absent;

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

public class AbsentUtil {
	/**
	 * Each call builds a new calendar from the device clock in the default time zone, so separate
	 * hour and minute calls can straddle a minute boundary.
	 */
	public static int getHour(){
		return new GregorianCalendar().get(GregorianCalendar.HOUR_OF_DAY);
	}
	/**
	 * Same value as getIntMin, returned as float so callers can mix it into fractional-hour
	 * arithmetic.
	 */
	public static float getMin(){
		return new GregorianCalendar().get(GregorianCalendar.MINUTE);
	}
	public static int getIntMin(){
		return new GregorianCalendar().get(GregorianCalendar.MINUTE);
	}


	// 출근 시간 정보가 있을때만 쓸 수 있는 메소드들
	public static int getAhour(){
		// goWorkTime holds epoch milliseconds as text, or an empty string when there is no
		// check-in, which yields hour 0 so offsets built on it measure from midnight. Otherwise
		// the hour is split from the string DateUtil.changeDateTime formats.
		int ans ;
		if(AbsentCheckFragment.Absent_ArrayList.get("goWorkTime").equals("")){
			ans = 0;
		}else{
			Long value1 = Long.valueOf(AbsentCheckFragment.Absent_ArrayList.get("goWorkTime"));
			String value2 = DateUtil.changeDateTime(value1);
			ans = Integer.valueOf(StringUtil.splitHour(value2));	
		}
		return ans;
	}
	public static float getAmin(){
		float ans ;
		if(AbsentCheckFragment.Absent_ArrayList.get("goWorkTime").equals("")){
			ans =0;
		}else{
			Long value1 = Long.valueOf(AbsentCheckFragment.Absent_ArrayList.get("goWorkTime"));
			String value2 = DateUtil.changeDateTime(value1);
			ans = Float.valueOf(StringUtil.splitMin(value2));
		}
		return ans;
	}
	public static int getOhour(){
		// Same as getAhour, but for leaveWorkTime.
		int ans ;
		if(AbsentCheckFragment.Absent_ArrayList.get("leaveWorkTime").equals("")){
			ans = 0;
		}else{
			Long value1 = Long.valueOf((AbsentCheckFragment.Absent_ArrayList.get("leaveWorkTime")));
			String value2 = DateUtil.changeDateTime(value1);
			ans = Integer.valueOf(StringUtil.splitHour(value2));
		}
		return ans;
	}
	public static float getOmin(){
		float ans ;
		if(AbsentCheckFragment.Absent_ArrayList.get("leaveWorkTime").equals("")){
			ans = 0;
		}else{
			Long value1 = Long.valueOf( AbsentCheckFragment.Absent_ArrayList.get("leaveWorkTime"));
			String value2 = DateUtil.changeDateTime(value1);
			ans = Float.valueOf(StringUtil.splitMin(value2));
		}
		return ans;
	}

	public static String getStartTime(){
		String ans;
		// An empty startTime falls back to 09:00, in the hour:minute form that callers split with
		// StringUtil.splitHour and splitMin.
		if(AbsentCheckFragment.Absent_ArrayList.get("startTime").equals(""))
		{
			
			ans = "09:00";
		}else{
			ans = AbsentCheckFragment.Absent_ArrayList.get("startTime");
		}
		return ans;
	}

	public static String getLeaveTime(){
		String ans;
		if(AbsentCheckFragment.Absent_ArrayList.get("endTime").equals(""))
		{
			ans = "18:00";
		}else{
			ans = AbsentCheckFragment.Absent_ArrayList.get("endTime");
		}
		return ans;
	}

	public static String getOverTimeEnd(){
		String ans;
		// The overtime span ends at the scheduled start time.
		ans=getStartTime();
		return ans;
	}

	public static float getOverTime_Angle(){
		float ans;
		int ovHour  = Integer.valueOf((StringUtil.splitHour(getLeaveTime())));
		float ovMin = Float.valueOf(StringUtil.splitMin(getLeaveTime()));

		// Maps the leave time onto a 24-hour circle at 15 degrees per hour: 18:00 gives (18 +
		// 0/60) * 360 / 24 = 270, and 18:30 gives 277.5.
		ans=((float)ovHour+(ovMin/60))*360/24;
		return ans;
	}	

	public static float getOverTimeEnd_Angle(){
		float ans;
		int ovHour = Integer.valueOf((StringUtil.splitHour(getOverTimeEnd())));
		float ovMin = Float.valueOf(StringUtil.splitMin(getOverTimeEnd()));
		// The default start of 09:00 gives 135 degrees.
		ans=((float)ovHour+(ovMin/60))*360/24;
		return ans;		
	}

	public static float getStart_Gradation(){
		int ah =getAhour() ;
		float am =getAmin() ;
		// Uses the same dial scale of 15 degrees per hour and 0.25 per minute: a check-in at 08:40
		// gives 8*15 + 40*0.25 = 130.
		float Start = (float) (ah*15+(am*0.25)) ;
		return Start;
	}

	public static float getNow_Gradation(){
		int h = getHour();
		float m = getMin();
		int ah =getAhour() ;
		float am =getAmin() ;
		// Minutes since check-in: now 10:15 with check-in 08:40 gives 615 - 520 = 95. Both are
		// times of day without dates, so the result is negative before the check-in time of day.
		float Now = (h*60+m-(ah*60+am)) ;
		return Now;
	}

	public static float getLeave_Gradation(){
		int oh = getOhour();
		float om = getOmin();
		int ah =getAhour() ;
		float am =getAmin() ;
		// With no check-out, getOhour and getOmin give 0, so the result is minus the check-in
		// minutes.
		float Leave = (oh*60+om-(ah*60+am)) ;
		return Leave;
	}

	public static float getOverTime_Gradation(){
		int ah =getAhour() ;
		float am =getAmin() ;
		int ovHour =Integer.valueOf(StringUtil.splitHour(getLeaveTime()));
		float ovMin =Float.valueOf(StringUtil.splitMin(getLeaveTime())) ;
		// Check-in 08:40 and end 18:00 give 1080 - 520 = 560 minutes.
		float Over = (ovHour*60+ovMin-(ah*60+am)) ;
		return Over;
	}

	public static float getMidnight_Gradation(){
		int ah =getAhour() ;
		float am =getAmin() ;
		// An 08:40 check-in gives 1440 - 520 = 920.
		float Midnight = (24*60-(ah*60+am)) ;
		return Midnight;
	}

	public static String getStartTime_standard(){
		int sH = Integer.valueOf(StringUtil.splitHour(getStartTime())); 
		float sM = Float.valueOf(StringUtil.splitMin(getStartTime()))/(float)60;
		int mH = getHour();
		float mM = getMin()/(float)60;
		// ans is start minus now in hours, negative once the start has passed. ans2 is start minus
		// end. With start 09:00, end 18:00 and now 09:30, ans = -0.5 exceeds ans2 = -9, so the
		// late label is returned. At 19:00, ans = -10 falls below ans2, so the go-work label is
		// returned, as it is before 09:00.
		float ans =(sH+sM)-(mH+mM);
		
		int lH = Integer.valueOf(StringUtil.splitHour(getLeaveTime())); 
		float lM = Float.valueOf(StringUtil.splitMin(getLeaveTime()))/(float)60;
		float ans2 = (sH+sM)-(lH+lM);
		
		
		return (ans < 0 && ans> ans2) ? "지각":"출근";
	

	}
	
	public static boolean isAM_GOWORK(){
		
		int lH =Integer.valueOf(StringUtil.splitHour(getLeaveTime())); 
		float lM =Float.valueOf(StringUtil.splitMin(getLeaveTime()))/(float)60;
		
		int aH = Integer.valueOf(StringUtil.splitHour(getStartTime())); 
		float aM = Float.valueOf(StringUtil.splitMin(getStartTime()))/(float)60;
		int mH = getHour();
		float mM = getMin()/(float)60;
		// ans is never negative, so only the comparison with the start time decides: with start
		// 09:00, 08:59 gives true and 09:00 gives false.
		float ans =mH+mM;
		float ans2 = aH+aM;
		return (ans >= 0 && ans < ans2) ? true:false;
	}
	
	public static boolean isGOWORK_RUN(){
		int aH = Integer.valueOf(StringUtil.splitHour(getStartTime())); 
		float aM = Float.valueOf(StringUtil.splitMin(getStartTime()))/(float)60;
		int mH = getHour();
		float mM = getMin()/(float)60;
		float ans =mH+mM;
		float ans2 = aH+aM;
		// This is exact float equality of fractional hours, so it is true only during the minute
		// that matches the start, such as 09:00:00 to 09:00:59.
		return (ans == ans2) ? true:false;
	}

	public static boolean isTodayDate(long server_Time){
			
		// 현재 시간

		long now = System.currentTimeMillis();
		 
		//Date 타입으로 변환하고 포맷을 변환하다.
		SimpleDateFormat simday = new SimpleDateFormat( "yyyyMMdd");
		// Both instants are formatted to yyyyMMdd in the default zone and parsed back. This drops
		// the time of day, so compareTo compares calendar dates only.
		Date nowDate = new Date(now);
		Date getDate = new Date(server_Time);
		
		String nowformat =  new SimpleDateFormat( "yyyyMMdd").format(nowDate);
		String serverformat =  new SimpleDateFormat( "yyyyMMdd").format(getDate);
		
		//date to calendar
		Calendar nowCal = Calendar.getInstance();
		Calendar serverCal = Calendar.getInstance();
		 
		// String to calendar
		 
		try {
			nowCal.setTime(simday.parse(nowformat));
			serverCal.setTime(simday.parse(serverformat));
		} catch (ParseException e) {
			// If parsing failed, that calendar would keep the current time.
			e.printStackTrace();
		}


		 
		//캘린더를 통한 날짜 비교
		return  (nowCal.compareTo(serverCal) == 0) ? true: false;
	}
	public static String getLeaveTime_standard(){
		
		int lH = Integer.valueOf(StringUtil.splitHour(getLeaveTime())); 
		float lM = Float.valueOf(StringUtil.splitMin(getLeaveTime()))/(float)60;
		int sH = Integer.valueOf(StringUtil.splitHour(getStartTime())); 
		float sM = Float.valueOf(StringUtil.splitMin(getStartTime()))/(float)60;
		int mH = getHour();
		float mM = getMin()/(float)60;
		
		int gH = getAhour();
		float gM = getAmin()/(float)60;
		
		float ans =(lH+lM)-(mH+mM);
		
		float ans2 = (lH+lM)-(sH+sM);
		float ans3 = (lH+lM)-(gH+gM);
		
		// A label other than leave-work needs now before the end (ans > 0) and after the start
		// (ans < ans2, the day length); the first inner test always holds for clock times. Then a
		// check-in before the end (ans3 > 0) gives early leave. With start 09:00, end 18:00 and
		// check-in 08:40: at 15:00, ans = 3 < 9 and ans3 > 0 give early leave, while at 08:00, ans
		// = 10 gives leave-work.
		return ans >0? (ans <= (lH+lM) && ans >= ans2)? "퇴근": (ans3) > 0 ? "조퇴":"퇴근" : "퇴근";
	}
	
	public static String getLeaveTime_standard2(){
	
	String L1 = getLeaveTime();
	int lH = Integer.valueOf(StringUtil.splitHour(L1)); 
	float lM = Float.valueOf(StringUtil.splitMin(L1))/(float)60;
	
	int oH =getOhour();
	float oM= getOmin()/(float)60;
	
	// End 18:00 and check-out 17:30 give 0.5, the early-leave label; a check-out at or after the
	// end gives the normal label. With no check-out, oH and oM are 0, so the early-leave label
	// results.
	float ans =(lH+lM)-(oH+oM);
	
	return ans >0 ? "조퇴" : "정상";
		
		
	}
	
	public static boolean isLocationSetting(Context context){
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider counts; network location is not checked.
		boolean isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return isGpsEnable;
	}
	
	public static void  showGpsOption(Context context){
		Intent gpsOption = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		context.startActivity(gpsOption);
		
	}
	
	public static String getAddress( Context context, double lat, double lng ) {
		String address = null;

		// 위치정보를 활용하기 위한 구글 API 객체
		Geocoder geocoder = new Geocoder( context, Locale.getDefault() );

		// 주소 목록을 담기 위한 List
		List<Address> list = null;

		try {
			// One result at most is requested. A geocoder exception leaves list null and yields
			// the fallback message, while an empty list leaves address null and returns it.
			list = geocoder.getFromLocation( lat, lng, 1 );
		} catch ( Exception e ) {
		}

		if ( list == null ) {
			address= "위치를 확인할 수 없습니다.";
		} else {
			if ( list.size() > 0 ) {
				Address addr = list.get( 0 );			
				String a = addr.getLocality();
				String b = addr.getThoroughfare();
				String c = addr.getFeatureName();
				
				if(a == null || b == null || c == null || a.equals("")|| b.equals("") || c.equals("")){
					address="위치를 확인할 수 없습니다.";
				}else{
					// Locality, thoroughfare and feature name joined by spaces; if any is null or
					// empty, the fallback message is used instead.
					address = a+ " " +b+ " " + c;
				}
								
			
			}
		}

		return address;
	}
	
	public static double Distance(double lat1, double lon1, double lat2, double lon2){

		double theta = lon1 - lon2;

		// Spherical law of cosines: this is the cosine of the central angle between the points.
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));

		// For two identical or nearly identical points, rounding can push the cosine just past 1,
		// so it is clamped to the valid range before Math.acos.
		dist = Math.max(-1.0, Math.min(1.0, dist));
		dist = Math.acos(dist);

		dist = rad2deg(dist);

		// Degrees of arc to meters: 60 nautical miles per degree, 1.1515 miles each, 1.609344 km
		// per mile, times 1000, about 111,190 m per degree.
		dist = dist * 60 * 1.1515 * 1.609344 * 1000;

		return dist;

	}

	private static double deg2rad(double deg){

		return deg * Math.PI / 180d;

	}

	private static double rad2deg(double rad){

		return rad * 180d / Math.PI;

	}
	public static JSONObject Connector_JSON(Context context,String type1,String type2, String type3, int mode)
	{

		JSONObject jsonResult=null;
		try
		{	SessionData mSession = new SessionData(context);
			String token = mSession.getToken();
			String mCompanyID = mSession.getCompanyID();
			String companyURL = mSession.getCompanyURL();
			List<Object> values = new ArrayList<Object>();

			ServerConnector.addParameter(values, "cID", mCompanyID);
			ServerConnector.addParameter(values, "token", token);
			// mode picks the endpoint, and type1 to type3 change meaning with it: a reason code
			// and reason texts for 301 and 302, latitude and longitude for 309 and 310, and a
			// single value for 312 and 313. An unlisted mode sends nothing and returns null.
			switch(mode){
			case 301://출근

				// type1 must parse as an integer, or the exception is caught below and null is
				// returned. Code 2 sends type2 as the late reason, 3 sends it as the place reason,
				// and 5 sends both with type3 as the place; other codes add no reason.
				switch(Integer.valueOf(type1))
				{
				case 2:
					ServerConnector.addParameter(values, "lateReason",type2);
					break;
				case 3:
					ServerConnector.addParameter(values,"goWorkPlaceReason",type2);
					break;
				case 5:
					ServerConnector.addParameter(values, "lateReason",type2);
					ServerConnector.addParameter(values,"goWorkPlaceReason",type3);
					break;
				default:

					break;
				}
				String serverRes = ServerConnector.sendMultipart(companyURL+"/_app/attendance/goWork/confirmation",values);//connector Attendance
				jsonResult = new JSONObject(serverRes);
				break;

			case 302://퇴근	

				// The same codes as check-in, mapped to the leave-work reason fields.
				switch(Integer.valueOf(type1))
				{
				case 2://조퇴

					ServerConnector.addParameter(values, "leaveWorkReason",type2);
					break;
				case 3://다른 장소 퇴근
					ServerConnector.addParameter(values, "leaveWorkPlaceReason",type2);
					break;
				case 5://다른 장소 퇴근 , 조퇴
					ServerConnector.addParameter(values, "leaveWorkReason",type2);
					ServerConnector.addParameter(values, "leaveWorkPlaceReason",type3);
					break;
				default:
					
					break;
				}
				String serverRes1 = ServerConnector.sendMultipart(companyURL+"/_app/attendance/leaveWork/confirmation",values);//connector  Attendance
				jsonResult = new JSONObject(serverRes1);
				break;

			case 309://출근 
				ServerConnector.addParameter(values, "lat",type1);
				ServerConnector.addParameter(values, "lon",type2);			
				String serverRes2 = ServerConnector.sendMultipart(companyURL+"/_app/attendance/goWork",values);//connector  Attendance
				jsonResult = new JSONObject(serverRes2);
				break;
			case 310://퇴근 
				ServerConnector.addParameter(values, "lat",type1);
				ServerConnector.addParameter(values, "lon",type2);
				String serverRes3 = ServerConnector.sendMultipart(companyURL+"/_app/attendance/leaveWork",values);//connector  Attendance	
				jsonResult = new JSONObject(serverRes3);
				break;
			case 307:
				// Sends only the company id and token.
				String serverRes4 = ServerConnector.sendMultipart(companyURL+"/_app/attendance/day",values);//connector  Attendance	
				jsonResult = new JSONObject(serverRes4);			
				break;
			case 312://월근태
				ServerConnector.addParameter(values, "start",type1);
				String serverRes5 = ServerConnector.sendMultipart(companyURL+"/_app/attendance/month",values);							
				jsonResult = new JSONObject(serverRes5);									
				break;

			case 313://일자별
				ServerConnector.addParameter(values, "day",type1);
				String serverRes6 = ServerConnector.sendMultipart(companyURL+"/_app/attendance/day/detail",values);							
				jsonResult = new JSONObject(serverRes6);
				break;
			}
		}
		catch(Exception e)
		{
			// Network and JSON failures are only printed, so callers must expect a null result.
			e.printStackTrace();
		}
		return jsonResult;
	}
}
