/*
 * Runs one attendance server request off the UI thread and hands the parsed result to a callback.
 * The first execute argument picks the operation from the AbsentData constants. START and
 * RESETTING load the day's status into a one-element list of AbsentData. GOWORK and LEAVE fetch
 * check-in or check-out details into a string map, and GOWORK_PRO and LEAVE_PRO only report
 * success. doInBackground stores its output in fields and returns "S" or "F"; onPostExecute then
 * reads those fields and calls whichever callback the constructor received, while published
 * progress codes drive the optional loading dialog's message.
 */
package norvefen.absent2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import norvefen.util.DialogUtil;
import norvefen.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AbsentAsyncPro2 extends AsyncTask<String, String, String> {
	
	private boolean mIsDialog;
	private Context mContext;
	private ProgressDialog mPDialog;
	/**
	 * Set from the response's "EC" value, or to 30507 when the server marks a GOWORK or LEAVE
	 * request "equal". optInt yields 0 when "EC" is absent. onPostExecute reads it only when the
	 * result is "F".
	 */
	private int errorCode;
	/**
	 * Each constructor sets only one of these two callbacks and leaves the other null;
	 * onPostExecute calls each one that is non-null.
	 */
	private AbsentCallback2 mAcallback;
	private AbsentGoLeaveCallback mGcallback;
	private boolean mErrorFlag;
	/**
	 * Filled by START and RESETTING with a single AbsentData entry and delivered to
	 * AbsentCallback2 on success.
	 */
	private ArrayList<AbsentData> mAbsentlist;
	private double mDistance;
	private String currentTime;
	private String startTime;
	private String endTime;
	private String goWorkTime;
	private String leaveWorkTime;
	private String nightOvertime;
	private String holidayOvertime; 
	private String flag; 
	private String earlyLeaveWork;
	private String workPlace;
	/**
	 * Coordinates of up to three locations, kept as strings; "0" replaces any location the
	 * response does not contain.
	 */
	private String lat1;
	private String lon1;
	private String lat2;
	private String lon2;
	private String lat3;
	private String lon3;
	private String absence;
	private String beacon;
	private boolean GPSdistance=false;
	private double GPS_lat=0;
	private double GPS_lon=0;
	/**
	 * Filled by GOWORK and LEAVE with the response's time, flag, workPlace and equal values, and
	 * delivered to AbsentGoLeaveCallback on success.
	 */
	private HashMap<String, String> values;
	/**
	 * Beacon strings copied from the response's "beacons" array; stays empty when that entry is
	 * absent or null.
	 */
	ArrayList<String> ArrayBeacon;
	private float empty = 0;
	private int timer_sec = 0;
	private TimerTask second; 
	private Timer timer;

	 
	/**
	 * AbsentCallback2 receives mAbsentlist, which only START and RESETTING fill, so any other
	 * operation delivers null on success. isDialog decides whether a progress dialog is shown
	 * while the task runs.
	 */
	public AbsentAsyncPro2(Context context, AbsentCallback2 acallback, boolean isDialog) {
		super();
		this.mIsDialog = isDialog;
		this.mContext = context;
		this.mAcallback = acallback;	
		
	}
	/**
	 * AbsentGoLeaveCallback receives the values map, which only GOWORK and LEAVE fill, so other
	 * operations deliver null on success.
	 */
	public AbsentAsyncPro2(Context context, AbsentGoLeaveCallback acallback, boolean isDialog) {
		super();
		this.mIsDialog = isDialog;
		this.mContext = context;
		this.mGcallback = acallback;
		
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
			// mPDialog is created only when mIsDialog is true. onProgressUpdate skips mPDialog
			// when the dialog is off.
			if (mIsDialog) {
				mPDialog = DialogUtil.watingDailog(mContext,"로딩중...");
				mPDialog.show();
			}
		
	}

	@Override
	protected void onCancelled() {
			// The dialog has to be dismissed here because onPostExecute, which otherwise dismisses
			// it, does not run for a cancelled task.
			if (mIsDialog) {
				mPDialog.dismiss();
	      }
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// values[0] is the numeric code passed to publishProgress. values[1] is read only by code
		// 2, as the elapsed seconds shown in its message.
		int res = Integer.valueOf(values[0]);
		// Without a dialog only code -1 is handled, so a network failure still shows a toast while
		// status messages are dropped.
		if (!mIsDialog && res != -1) {
			super.onProgressUpdate(values);
			return;
		}
		switch (res) {
		case 1:
			mPDialog.setMessage("로딩중...");

			break;
		case 2:
			mPDialog.setMessage("'GPS'정보를 요청하고있습니다.\n(경과시간 "+values[1]+"초)");
			
			break;
		    
		case 7:
			mPDialog.setMessage("'근태'정보를 요청하고있습니다.");
		      
			break;
		case 3:
			mPDialog.setMessage("'출근'정보를 요청하고있습니다.");
			

			break;
		case 4:
			mPDialog.setMessage("'퇴근'정보를 요청하고있습니다.");
			

			break;
		case 5:
			mPDialog.setMessage("'출근'처리중입니다.");

			break;
		case 6:
			mPDialog.setMessage("'퇴근'처리중입니다.");

			break;
		case -1:
			Toast.makeText(mContext, "통신 오류", Toast.LENGTH_SHORT).show();
			break;
		}
		// With the dialog on, every code, including -1, is also set as the dialog progress value.
		if (mIsDialog) {mPDialog.setProgress(res);}
		super.onProgressUpdate(values);
	}

	/**
	 * params[0] is the operation constant. The GOWORK, GOWORK_PRO, LEAVE and LEAVE_PRO cases also
	 * read params[1] to params[3], so those calls need at least four arguments. The result is "S"
	 * on success and "F" on any failure. It is null when cancellation is detected after a
	 * GOWORK_PRO, LEAVE or LEAVE_PRO request. Any other operation number skips the server and
	 * triggers neither callback.
	 */
	@Override
	protected String doInBackground(String... params) {
		// innerPro_page 0 : 기본 정보를 가져옴.
		// innerPro_page_1 : 새로고침
		// innerPro_page 2 : 출근 버튼 눌렀을때
		// innerPro_page 3 : 출근 요청을 최종적으로 받아줌.
		// innerPro_page 4 : 퇴근 버튼눌렀을때
		// innerPro_page 5 : 퇴근 요청을 최종적으로 받아줌
				   
		JSONObject return_object = null;
		
		String Return = "";	
		switch (Integer.parseInt(params[0])) {
//		
//		############################## START ##################################################
		case AbsentData.START:
			try {
					// Code 7 updates the dialog message before the network call blocks this
					// thread.
					publishProgress("7");

					// START sends no extra parameters. A response without a "result" key makes
					// getString throw, and the outer catch turns that into "F" plus the -1 toast.
					return_object = AbsentUtil2.Connector_JSON(mContext, "", "","", AbsentData.START);
					if (return_object.getString("result").equals("S")) {
						currentTime = return_object.optString("currentTime", "");
						// Unlike RESETTING, START falls back to 09:00 and 18:00 when the server
						// omits the shift times.
						startTime = return_object.optString("startTime", "09:00");
						endTime = return_object.optString("endTime", "18:00");
						goWorkTime = return_object.optString("goWorkTime", "");
						leaveWorkTime = return_object.optString("leaveWorkTime", "");
						nightOvertime = return_object.optString("nightOvertime", "");
						holidayOvertime = return_object.optString("holidayOvertime", "");
						flag = return_object.optString("flag", "");
						earlyLeaveWork = return_object.optString("earlyLeaveWork", "false");
						workPlace = return_object.optString("workPlace", "");
						// Defaults to "0" when absent. The parsed map is read with the keys
						// locations1 to locations3, each holding lat and lon.
						String locations = return_object.optString("locations", "0");
						HashMap<String, HashMap<String, String>> locationslist = StringUtil.ConvertStringToArrayHashMapCustom_Locations(locations);
						
						// Each location is read in its own try block, so a missing entry resets
						// only that pair to "0": get on the outer map returns null and the chained
						// get throws NullPointerException. An entry that lacks only a lat or lon
						// key leaves that coordinate null instead.
						if (locationslist.size()>0){
							try{lat1 = locationslist.get("locations1").get("lat");
							lon1 = locationslist.get("locations1").get("lon");	
							}catch(NullPointerException e)
							{
								lat1="0";
								lon1="0";
							}
							try{lat2 = locationslist.get("locations2").get("lat");
							lon2 = locationslist.get("locations2").get("lon");
							}catch(NullPointerException e)
							{
								lat2="0";
								lon2="0";
							}
							try{lat3 = locationslist.get("locations3").get("lat");
							lon3 = locationslist.get("locations3").get("lon");
							}catch(NullPointerException e)
							{
								lat3="0";
								lon3="0";
							}}
						else{
							lat1="0"; lon1="0";lat2="0";lon2="0";lat3="0";lon3="0";}						
						absence = return_object.optString("absence", "");
						
						JSONArray array = return_object.optJSONArray("beacons");
						ArrayBeacon = new ArrayList<String>();
						// isNull is true both for an absent "beacons" key and for JSON null, which
						// leaves ArrayBeacon empty. Each element must be a string, or the cast
						// throws and the outer catch reports "F".
						if (!return_object.isNull("beacons")) {
						for (int i = 0; i < array.length(); i++) {
							ArrayBeacon.add((String) array.get(i));
						}}
	
						// The list holds exactly one AbsentData built from the fields parsed
						// above.
						mAbsentlist = new ArrayList<AbsentData>();
						AbsentData ad = new AbsentData();
						ad.setCurrentTime(currentTime);
						ad.setStartTime(startTime);
						ad.setEndTime(endTime);
						ad.setGoWorkTime(goWorkTime);
						ad.setLeaveWorkTime(leaveWorkTime);
						ad.setnightOvertime(nightOvertime);
						ad.setHolidayOvertime(holidayOvertime);
						ad.setFlag(flag);
						ad.setearlyLeaveWork(earlyLeaveWork);
						ad.setWorkPlace(workPlace);
						ad.setLat1(lat1);
						ad.setLon1(lon1);
						ad.setLat2(lat2);
						ad.setLon2(lon2);
						ad.setLat3(lat3);
						ad.setLon3(lon3);
						ad.setAbsence(absence);
						ad.setBeacon(ArrayBeacon);
						mAbsentlist.add(ad);
						
		
						
						Return = "S";

					}else {
						Return = "F";
						// EC is read only on failure; without it errorCode stays 0.
						errorCode = return_object.optInt("EC");
					}
				
				try {
					
					// The 500 ms pause runs after both success and failure. If the sleep is
					// interrupted, the result becomes "F" even after a successful request, and the
					// -1 toast is shown.
					Thread.sleep(500);
				} catch (Exception e) {
					Return = "F";
					publishProgress("-1");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Return = "F";
				publishProgress("-1");
			}
			
			break;
		// Same parsing as START, but startTime and endTime default to empty strings instead of
		// fixed hours.
		case AbsentData.RESETTING:
			try {
				publishProgress("7");

				return_object = AbsentUtil2.Connector_JSON(mContext, "", "","", AbsentData.RESETTING);
				if (return_object.getString("result").equals("S")) {
					currentTime = return_object.optString("currentTime", "");
					startTime = return_object.optString("startTime", "");
					endTime = return_object.optString("endTime", "");
					goWorkTime = return_object.optString("goWorkTime", "");
					leaveWorkTime = return_object.optString("leaveWorkTime", "");
					nightOvertime = return_object.optString("nightOvertime", "");
					holidayOvertime = return_object.optString("holidayOvertime", "");
					flag = return_object.optString("flag", "");
					earlyLeaveWork = return_object.optString("earlyLeaveWork", "false");
					workPlace = return_object.optString("workPlace", "");
					String locations = return_object.optString("locations", "0");
					HashMap<String, HashMap<String, String>> locationslist = StringUtil.ConvertStringToArrayHashMapCustom_Locations(locations);
					if (locationslist.size()>0){
						try{lat1 = locationslist.get("locations1").get("lat");
						lon1 = locationslist.get("locations1").get("lon");	
						}catch(NullPointerException e)
						{
							lat1="0";
							lon1="0";
						}
						try{lat2 = locationslist.get("locations2").get("lat");
						lon2 = locationslist.get("locations2").get("lon");
						}catch(NullPointerException e)
						{
							lat2="0";
							lon2="0";
						}
						try{lat3 = locationslist.get("locations3").get("lat");
						lon3 = locationslist.get("locations3").get("lon");
						}catch(NullPointerException e)
						{
							lat3="0";
							lon3="0";
						}}
					else{
						lat1="0"; lon1="0";lat2="0";lon2="0";lat3="0";lon3="0";}					
					
					absence = return_object.optString("absence", "");
					JSONArray array = return_object.optJSONArray("beacons");
					ArrayBeacon = new ArrayList<String>();
					if (!return_object.isNull("beacons")) {
					for (int i = 0; i < array.length(); i++) {
						ArrayBeacon.add((String) array.get(i));
					}}

						mAbsentlist = new ArrayList<AbsentData>();
						AbsentData ad = new AbsentData();
						ad.setCurrentTime(currentTime);
						ad.setStartTime(startTime);
						ad.setEndTime(endTime);
						ad.setGoWorkTime(goWorkTime);
						ad.setLeaveWorkTime(leaveWorkTime);
						ad.setnightOvertime(nightOvertime);
						ad.setHolidayOvertime(holidayOvertime);
						ad.setFlag(flag);
						ad.setearlyLeaveWork(earlyLeaveWork);
						ad.setWorkPlace(workPlace);
						ad.setLat1(lat1);
						ad.setLon1(lon1);
						ad.setLat2(lat2);
						ad.setLon2(lon2);
						ad.setLat3(lat3);
						ad.setLon3(lon3);
						ad.setAbsence(absence);
						ad.setBeacon(ArrayBeacon);
						mAbsentlist.add(ad);
						
	
					
					Return = "S";

				
				
				} else {
					Return = "F";
					errorCode = return_object.optInt("EC");
				}
				try {
					Thread.sleep(500);
				} catch (Exception e) {
					Return = "F";
					publishProgress("-1");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Return = "F";
				publishProgress("-1");
			}
			break;
//		######################################## 출근 측정 #########################################			
		case AbsentData.GOWORK://출근측정
			publishProgress("3");
			try {
				// params[1] to params[3] are forwarded unchanged to the connector along with the
				// operation constant.
				return_object = AbsentUtil2.Connector_JSON(mContext, params[1], params[2],params[3], AbsentData.GOWORK);
				
				if (return_object.getString("result").equals("S")) {	
					String go_goWorkTime = return_object.optString("goWorkTime", "");
					String go_flag = return_object.optString("flag", "");
					String go_workPlace = return_object.optString("workPlace", "");
					// When "equal" is "true", values is still filled, but the result is forced to
					// "F" with errorCode 30507. The callback then gets that code and a null map.
					String go_equal = return_object.optString("equal", "false");
					values = new HashMap<String, String>();	
					values.put("goWorkTime", go_goWorkTime);
					values.put("flag",go_flag);
					values.put("workPlace", go_workPlace);
					values.put("equal",go_equal);
        			Return = "S";
        			if (go_equal.equals("true"))
        			{Return = "F";
        			errorCode = 30507;	
        			}
        		
				} else {
					Return = "F";
					errorCode = return_object.optInt("EC");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Return = "F";
				publishProgress("-1");
			}

			break;
//		########################### 출근 측정2 ##################################################		
		case AbsentData.GOWORK_PRO:
			
			publishProgress("5");

			try {
				return_object = AbsentUtil2
						.Connector_JSON(mContext, params[1],params[2], params[3], AbsentData.GOWORK_PRO);
				// On cancellation the result is null and break leaves the switch, skipping parsing
				// and the pause. AsyncTask then calls onCancelled instead of onPostExecute.
				if (isCancelled()) 
				{
					Return = null;
					break;
				}
				if (return_object.getString("result").equals("S")) {
					Return = "S";
				} else {
					Return = "F";
					errorCode = return_object.optInt("EC");
				}

				try {
					
					Thread.sleep(500);
				} catch (Exception e) {
					Return = "F";
					publishProgress("-1");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Return = "F";
				publishProgress("-1");
			}
			break;
//		################################### 퇴근 측정 ##############################						
		case AbsentData.LEAVE://퇴근측정
			publishProgress("4");
			try {
				// Mirrors GOWORK, but stores leaveWorkTime, checks for cancellation after the
				// request and pauses 500 ms afterwards, which GOWORK does not.
				return_object = AbsentUtil2.Connector_JSON(mContext, params[1], params[2],params[3],  AbsentData.LEAVE);
				if (isCancelled()) 
				{Return = null;
				break;
				}
				if (return_object.getString("result").equals("S")) {	
					String go_leaveWorkTime = return_object.optString("leaveWorkTime", "");
					String go_flag = return_object.optString("flag", "");
					String go_workPlace = return_object.optString("workPlace", "");
					String go_equal = return_object.optString("equal", "false");
					values = new HashMap<String, String>();	
					values.put("leaveWorkTime", go_leaveWorkTime);
					values.put("flag",go_flag);
					values.put("workPlace", go_workPlace);
					values.put("equal",go_equal);
        			Return = "S";
        			if (go_equal.equals("true"))
        			{Return = "F";
        			errorCode = 30507;	
        			}
				} else {
					Return = "F";
					errorCode = return_object.optInt("EC");
				}
				try {
					
					Thread.sleep(500);
				} catch (Exception e) {
					Return = "F";
					publishProgress("-1");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Return = "F";
				publishProgress("-1");
			}
			break;
		case AbsentData.LEAVE_PRO:
			// Like GOWORK_PRO: only "result" is checked, and no data beyond the status reaches the
			// callback.
			publishProgress("6");

			try {
				return_object = AbsentUtil2
						.Connector_JSON(mContext, params[1],params[2], params[3], AbsentData.LEAVE_PRO);
				if (isCancelled()) 
				{Return = null;
				break;
				}
				if (return_object.getString("result").equals("S")) {
					Return = "S";
				
				}				
				else {
					Return = "F";
					errorCode = return_object.optInt("EC");
				}
				try {
					
					Thread.sleep(500);
				} catch (Exception e) {
					Return = "F";
					publishProgress("-1");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Return = "F";
				publishProgress("-1");
			}
			
			break;
		}
	
		return Return;
	}
	
			
	

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// resultCode 1 means success; on "F" the code is errorCode and the payload is null. Any
		// other result value calls neither callback.
		if (mAcallback != null) {
			if (result.equals("F")) {
				mAcallback.AbsentResult(errorCode, null);
			} else if (result.equals("S")) {
				mAcallback.AbsentResult(1, mAbsentlist);
			}
		}
		if (mGcallback != null) {
			if (result.equals("F")) {
				mGcallback.AbsentResult(errorCode, null);
			} else if (result.equals("S")) {
				mGcallback.AbsentResult(1, values);
			}
		}
		// The dialog is dismissed after the callbacks run, so a callback still sees it showing.
		if (mIsDialog) {mPDialog.dismiss();}
	}

	/**
	 * Receives 1 and the one-element status list on success, or the error code and null on
	 * failure.
	 */
	public interface AbsentCallback2 {
		public void AbsentResult(int resultCode, ArrayList<AbsentData> mAbsentlist);
	}
	/**
	 * Receives 1 and the check-in or check-out values map on success, or the error code and null
	 * on failure.
	 */
	public interface AbsentGoLeaveCallback {
		public void AbsentResult(int resultCode, HashMap<String, String> values);
	}}
