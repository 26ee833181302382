/*
 * Runs one server request per execution, chosen by the numeric code in params[0], and turns its
 * outcome into a string key that onPostExecute maps onto an AbsentCallback method. doInBackground
 * publishes stage codes that onProgressUpdate shows as messages in an optional progress dialog.
 * That dialog is created in onPreExecute and dismissed on completion or cancellation. The
 * background step leaves its output in instance fields (errorCode, values, newTalk, newNotice),
 * which onPostExecute then reads on the main thread. For codes 306 and 307, a successful response
 * is also copied into the static AbsentCheckFragment.Absent_ArrayList map before the callback
 * runs.
 */
package norvefen.absent;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import norvefen.main.MenuFragment;
import norvefen.main.PageChange;
import norvefen.util.DialogUtil;
import norvefen.util.StringUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AbsentAsyncPro extends AsyncTask<String, String, String> {
	private Context mContext;
	private boolean mIsDialog, mErrorFlag;
	private boolean GPSdistance = false;
	private ProgressDialog mPDialog;
	private AbsentCallback mAcallback;
	private PageChange mPcallback;
	private Timer timer;
	/**
	 * These hold the raw "newTalk" and "newNotice" strings from a 306 or 307 response, defaulting
	 * to "false"; only the value "true" sets the matching new-item flag on MenuFragment.
	 */
	String newNotice, newTalk;
	private TimerTask second;
	private double GPS_lat = 0, GPS_lon = 0, mDistance;
	/**
	 * errorCode is taken from the response's "EC" field, or set to "30507" when a 309 or 310 reply
	 * has equal "true"; onPostExecute passes it to AbsentError.ErrorDialog on a "fail" result.
	 */
	private String startTime, endTime, currentTime, goWorkTime, leaveWorkTime, nightOvertime, holidayOvertime, flag, earlyLeaveWork, lat1, lon1, lat2, lon2, lat3, lon3, workPlace, absence, errorCode;
	private float empty = 0;
	/**
	 * This map is filled by codes 309 and 310 and is handed, as the same map object, to
	 * GoWork_Step2 or Leave_Step2.
	 */
	private HashMap<String, String> values = new HashMap<String, String>();
	private int timer_sec = 0;
	
	/**
	 * mIsDialog decides whether a progress dialog is shown; mAcallback receives the results, while
	 * mPcallback is only stored.
	 */
	public AbsentAsyncPro(Context mContext, AbsentCallback mAcallback, PageChange mPcallback, boolean mIsDialog) {
		this.mIsDialog = mIsDialog;
		this.mContext = mContext;
		this.mAcallback = mAcallback;
		this.mPcallback = mPcallback;	
	}
	
	/**
	 * The dialog is created only when asked for; otherwise mPDialog stays null, which is why every
	 * later use of it sits behind an mIsDialog check or in the -1 stage, which never touches it.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// 다이얼로그 생성을 위한 파라미터가 true일 경우만
		if (mIsDialog) {
			mPDialog = DialogUtil.watingDailog(mContext, "로딩중...");
			mPDialog.show();
		}
	}
	/**
	 * AsyncTask calls this instead of onPostExecute once the task is cancelled, so the dialog is
	 * closed here and no result callback is made.
	 */
	@Override
	protected void onCancelled() {
		if (mIsDialog) {
			mPDialog.dismiss();
		}
		
	}
	/**
	 * values[0] is a stage code parsed as an int, so a non-numeric string throws
	 * NumberFormatException; stage 2 also reads values[1] as the elapsed seconds, so it must be
	 * published with two arguments.
	 */
	@Override
	protected void onProgressUpdate(String... values) {
		int ans = Integer.valueOf(values[0]); 
		// Without a dialog, only stage -1 gets through to show its toast and every other stage is
		// ignored; for example, publishProgress("5") then does nothing visible.
		if (!mIsDialog && ans != -1) {
			super.onProgressUpdate(values);
			return;
		}
		switch (ans) {
			// Stage -1 only shows a toast; with the dialog on, setProgress below still runs with -1.
			case -1: // 통신 오류
				Toast.makeText(mContext, "통신 오류", Toast.LENGTH_SHORT).show();
				break;
			case 1: // 데이터 로딩중...
				mPDialog.setMessage("로딩중...");
				break;
			case 2: // GPS정보를 요청하고있습니다....
				mPDialog.setMessage("'GPS'정보를 요청하고있습니다.\n(경과시간 "+values[1]+"초)");
				break;
			case 3: // 출근정보를 요청하고있습니다.
				mPDialog.setMessage("'출근'정보를 요청하고있습니다.");
				break;
			case 4: // 퇴근정보를 요청하고있습니다.
				mPDialog.setMessage("'퇴근'정보를 요청하고있습니다.");
				break;
			case 5: // 출근정보를 처리중입니다.
				mPDialog.setMessage("'출근'처리중입니다.");
				break;	
			case 6: // 퇴근정보를 처리중입니다.
				mPDialog.setMessage("'퇴근'처리중입니다.");
				break;		
			case 7: // 근태정보를 요청하고있습니다.
				mPDialog.setMessage("'근태'정보를 요청하고있습니다.");
				break;	
		}
		// Progress is set to the stage number itself, for example 6 while the stage-6 message is
		// shown.
		if (mIsDialog) {mPDialog.setProgress(ans);}
		super.onProgressUpdate(values);
	}
	/**
	 * params[0] picks the request: 301 and 302 need params[1] to params[3], 309 and 310 need
	 * params[1] and params[2], 305 needs params[1] as the job code, and 306 and 307 use no further
	 * params. The returned key starts as "", so an unlisted code, an unlisted 305 job code or a
	 * request that throws before a key is set reaches onPostExecute as "", which matches no branch
	 * there.
	 */
	@Override
	protected String doInBackground(String... params) {
		JSONObject jsonResult;
		String peerID = "";	
		// 0:code 번호, (code 번호)
		switch (Integer.parseInt(params[0])) {
			// GPS 정보 없이 출/퇴근 진행
			case 305 :
				// 1:jobCode
				switch (Integer.parseInt(params[1])) {
					// 309 : 출근정보요청
					case 309 :
						// No request is made in this case: execute("305", "309") returns
						// "gps_no_succece_gowork", which onPostExecute turns into GoWork(0, 0).
						peerID="gps_no_succece_gowork"; 
						break;
					// 310 : 퇴근정보요청
					case 310 : 
						peerID="gps_no_succece_leave";
						break;
				}
				break;
			// 출근처리
			case 301:
				// Stage 5 is published before the blocking request, so the dialog shows it while
				// waiting.
				publishProgress("5");
				try {
					jsonResult = AbsentUtil.Connector_JSON(mContext, params[1], params[2], params[3], 301);
					// Cancellation is checked only after the request returns; a null key is fine
					// here because a cancelled AsyncTask runs onCancelled rather than
					// onPostExecute.
					if (this.isCancelled()) {
						peerID=null;
					} else {
						if (jsonResult.getString("result").equals("S")) {
							peerID="gowork_succece_pro";
						} else {
							peerID="fail";
							errorCode = jsonResult.getString("EC");
						}
						try {
							// The 500 ms pause delays onPostExecute, keeping the dialog and its
							// message on screen at least that long after the response; if the
							// sleep is interrupted, a -1 toast is published but the key already
							// chosen is still returned.
							Thread.sleep(500);
						} catch (Exception e) {
							publishProgress("-1");
						}		
					}			
				} catch (Exception e) {
					// A failed request or a reply without "result" leaves the key as "", so after
					// the -1 toast the dialog is simply dismissed.
					e.printStackTrace();
					publishProgress("-1");
				}
				break;
			// 퇴근처리
			case 302:
				publishProgress("6");
				try {
					jsonResult = AbsentUtil.Connector_JSON(mContext, params[1], params[2], params[3], 302);
					if (this.isCancelled()) {
						peerID=null;
					} else {
						if (jsonResult.getString("result").equals("S")) {
							peerID="leave_succece_pro";
						} else {
							peerID="fail";
							errorCode = jsonResult.getString("EC");
						}
						try {
							Thread.sleep(500);
						} catch (Exception e) {
							publishProgress("-1");
						}		
					}			
				} catch (Exception e) {
					e.printStackTrace();
					publishProgress("-1");
				}
				break;
			// 출/퇴근 정보요청
			case 307:
				try {
					publishProgress("7");
					// 1:공백, 2:공백, 3:공백 
					jsonResult = AbsentUtil.Connector_JSON(mContext, "", "", "", 307);
					if (this.isCancelled()) {
						// Unlike the other cases, cancellation here also calls Absent_cancel, and
						// it does so from doInBackground, on the background thread.
						mAcallback.Absent_cancel();
						peerID=null;
					} else {
						// Both flags are read before the result check, so they are set even on
						// failure, although onPostExecute only uses them on a success key.
						newTalk = jsonResult.optString("newTalk","false");
						newNotice = jsonResult.optString("newNotice","false");
						if (jsonResult.getString("result").equals("S")) {
							currentTime = jsonResult.optString("currentTime","");
							startTime = jsonResult.optString("startTime","");
							endTime = jsonResult.optString("endTime","");
							goWorkTime = jsonResult.optString("goWorkTime","");
							leaveWorkTime = jsonResult.optString("leaveWorkTime","");
							nightOvertime = jsonResult.optString("nightOvertime","");
							holidayOvertime = jsonResult.optString("holidayOvertime","");
							flag = jsonResult.optString("flag","");
							earlyLeaveWork = jsonResult.optString("earlyLeaveWork","false");
							workPlace = jsonResult.optString("workPlace","");
							// A missing "locations" field becomes "0" before parsing; when the
							// parsed map is empty, all six coordinates become "0".
							String locations = jsonResult.optString("locations","0");
							HashMap<String, HashMap<String, String>> locationsArray = null;
							locationsArray = StringUtil.ConvertStringToArrayHashMapCustom_Locations(locations);
							// Each locationsN pair is read on its own: a missing entry makes
							// HashMap.get return null and the chained get throw
							// NullPointerException, which sets just that pair to "0". For example,
							// a map holding only locations1 gives real lat1 and lon1 and "0" for
							// lat2 through lon3.
							if (locationsArray.size() > 0) {
								try {
									lat1 = locationsArray.get("locations1").get("lat");
									lon1 = locationsArray.get("locations1").get("lon");
								} catch (NullPointerException e) {
									lat1 = "0";
									lon1 = "0";
								}
								
								try {
									lat2 = locationsArray.get("locations2").get("lat");	
									lon2 = locationsArray.get("locations2").get("lon");	
								} catch (NullPointerException e) {	
									lat2 = "0";
									lon2 = "0";
								}
								
								try {
									lat3 = locationsArray.get("locations3").get("lat");
									lon3 = locationsArray.get("locations3").get("lon");	
								} catch (NullPointerException e) {								
									lat3 = "0";
									lon3 = "0";
								}								
							} else {
								lat1 = "0";
								lon1 = "0";
								lat2 = "0";
								lon2 = "0";
								lat3 = "0";
								lon3 = "0";
							}
							
							
							absence = jsonResult.optString("absence","");
							if (AbsentCheckFragment.Absent_ArrayList != null) {
								AbsentCheckFragment.Absent_ArrayList.clear();
							}
							// The shared static map is refilled with these 17 keys before the
							// callback runs; on a failed result it is left as it was.
							AbsentCheckFragment.Absent_ArrayList.put("currentTime", currentTime);
							AbsentCheckFragment.Absent_ArrayList.put("startTime", startTime);
							AbsentCheckFragment.Absent_ArrayList.put("endTime", endTime);
							AbsentCheckFragment.Absent_ArrayList.put("goWorkTime", goWorkTime);
							AbsentCheckFragment.Absent_ArrayList.put("leaveWorkTime", leaveWorkTime);
							AbsentCheckFragment.Absent_ArrayList.put("nightOvertime", nightOvertime);
							AbsentCheckFragment.Absent_ArrayList.put("holidayOvertime", holidayOvertime);
							AbsentCheckFragment.Absent_ArrayList.put("flag", flag);
							AbsentCheckFragment.Absent_ArrayList.put("earlyLeaveWork", earlyLeaveWork);
							AbsentCheckFragment.Absent_ArrayList.put("workPlace", workPlace);
							AbsentCheckFragment.Absent_ArrayList.put("lat1", lat1);
							AbsentCheckFragment.Absent_ArrayList.put("lon1", lon1);
							AbsentCheckFragment.Absent_ArrayList.put("lat2", lat2);
							AbsentCheckFragment.Absent_ArrayList.put("lon2", lon2);
							AbsentCheckFragment.Absent_ArrayList.put("lat3", lat3);
							AbsentCheckFragment.Absent_ArrayList.put("lon3", lon3);
							AbsentCheckFragment.Absent_ArrayList.put("absence", absence);
							peerID="succece_start";
						} else {
							peerID="fail";
							errorCode = jsonResult.getString("EC");
						}
						try {
							Thread.sleep(500);
						} catch (Exception e) {
							publishProgress("-1");
						}		
					}			
				} catch (Exception e) {
					e.printStackTrace();
					publishProgress("-1");
				}
				break;
			// 갱신 정보요청
			case 306:
				try {
					publishProgress("7");
					// 1:공백, 2:공백, 3:공백 
					jsonResult = AbsentUtil.Connector_JSON(mContext, "", "", "", 307);
					if (this.isCancelled()) {
						mAcallback.Absent_cancel();
						peerID=null;
					} else {
						newTalk = jsonResult.optString("newTalk","false");
						newNotice = jsonResult.optString("newNotice","false");
						if (jsonResult.getString("result").equals("S")) {
							currentTime = jsonResult.optString("currentTime","");
							startTime = jsonResult.optString("startTime","");
							endTime = jsonResult.optString("endTime","");
							goWorkTime = jsonResult.optString("goWorkTime","");
							leaveWorkTime = jsonResult.optString("leaveWorkTime","");
							nightOvertime = jsonResult.optString("nightOvertime","");
							holidayOvertime = jsonResult.optString("holidayOvertime","");
							flag = jsonResult.optString("flag","");
							earlyLeaveWork = jsonResult.optString("earlyLeaveWork","false");
							workPlace = jsonResult.optString("workPlace","");
							String locations = jsonResult.optString("locations","0");
							HashMap<String, HashMap<String, String>> locationsArray = null;
							locationsArray = StringUtil.ConvertStringToArrayHashMapCustom_Locations(locations);
							if (locationsArray.size() > 0) {
								try {
									lat1 = locationsArray.get("locations1").get("lat");
									lon1 = locationsArray.get("locations1").get("lon");
								} catch (NullPointerException e) {
									lat1 = "0";
									lon1 = "0";
								}
								
								try {
									lat2 = locationsArray.get("locations2").get("lat");	
									lon2 = locationsArray.get("locations2").get("lon");	
								} catch (NullPointerException e) {	
									lat2 = "0";
									lon2 = "0";
								} 
								
								try {
									lat3 = locationsArray.get("locations3").get("lat");
									lon3 = locationsArray.get("locations3").get("lon");	
								} catch (NullPointerException e) {								
									lat3 = "0";
									lon3 = "0";
								}								
							} else {
								lat1 = "0";
								lon1 = "0";
								lat2 = "0";
								lon2 = "0";
								lat3 = "0";
								lon3 = "0";
							}
							
							
							absence = jsonResult.optString("absence","");
							AbsentCheckFragment.Absent_ArrayList.clear();
							AbsentCheckFragment.Absent_ArrayList.put("currentTime", currentTime);
							AbsentCheckFragment.Absent_ArrayList.put("startTime", startTime);
							AbsentCheckFragment.Absent_ArrayList.put("endTime", endTime);
							AbsentCheckFragment.Absent_ArrayList.put("goWorkTime", goWorkTime);
							AbsentCheckFragment.Absent_ArrayList.put("leaveWorkTime", leaveWorkTime);
							AbsentCheckFragment.Absent_ArrayList.put("nightOvertime", nightOvertime);
							AbsentCheckFragment.Absent_ArrayList.put("holidayOvertime", holidayOvertime);
							AbsentCheckFragment.Absent_ArrayList.put("flag", flag);
							AbsentCheckFragment.Absent_ArrayList.put("earlyLeaveWork", earlyLeaveWork);
							AbsentCheckFragment.Absent_ArrayList.put("workPlace", workPlace);
							AbsentCheckFragment.Absent_ArrayList.put("lat1", lat1);
							AbsentCheckFragment.Absent_ArrayList.put("lon1", lon1);
							AbsentCheckFragment.Absent_ArrayList.put("lat2", lat2);
							AbsentCheckFragment.Absent_ArrayList.put("lon2", lon2);
							AbsentCheckFragment.Absent_ArrayList.put("lat3", lat3);
							AbsentCheckFragment.Absent_ArrayList.put("lon3", lon3);
							AbsentCheckFragment.Absent_ArrayList.put("absence", absence);
							peerID="succece_resetting";
						} else {
							peerID="fail";
							errorCode = jsonResult.getString("EC");
						}
						try {
							Thread.sleep(500);
						} catch (Exception e) {
							publishProgress("-1");
						}		
					}			
				} catch (Exception e) {
					e.printStackTrace();
					publishProgress("-1");
				}
				break;
			// 출근정보요청
			case 309:
				publishProgress("3");
				try {
					jsonResult = AbsentUtil.Connector_JSON(mContext, params[1], params[2], "", 309);
					if (this.isCancelled()) {
						peerID=null;
					} else {
						if (jsonResult.getString("result").equals("S")) {
							String go_goWorkTime = jsonResult.optString("goWorkTime","");
							String go_flag = jsonResult.optString("flag","");
							String go_workPlace = jsonResult.optString("workPlace","");
							String go_equal = jsonResult.optString("equal","false");
							// The map is a field, so it is cleared first; it is filled even when
							// equal turns the result into a failure.
							values.clear();
							values.put("goWorkTime", go_goWorkTime);
							values.put("flag", go_flag);
							values.put("workPlace", go_workPlace);
							values.put("equal", go_equal);	
							peerID="gowork_succece_info";
							// A success reply with equal "true" is reported as a failure with code
							// "30507"; for example, {"result":"S","equal":"true"} ends in
							// ErrorDialog rather than GoWork_Step2.
							if (go_equal.equals("true")) {
								peerID="fail";
								errorCode = "30507";
							}
						} else {
							peerID="fail";
							errorCode = jsonResult.getString("EC");
						}
					}			
				} catch (Exception e) {
					e.printStackTrace();
					publishProgress("-1");
				}
				break;
			// 퇴근정보요청
			case 310:
				publishProgress("4");
				try {
					jsonResult = AbsentUtil.Connector_JSON(mContext, params[1], params[2], "", 310);
					if (this.isCancelled()) {
						peerID=null;
					} else {
						if (jsonResult.getString("result").equals("S")) {
							String go_leaveWorkTime = jsonResult.optString("leaveWorkTime","");
							String go_flag = jsonResult.optString("flag","");
							String go_workPlace = jsonResult.optString("workPlace","");
							String go_equal = jsonResult.optString("equal","false");
							values.clear();
							values.put("leaveWorkTime", go_leaveWorkTime);
							values.put("flag", go_flag);
							values.put("workPlace", go_workPlace);
							values.put("equal", go_equal);	
							peerID="leave_succece_info";
							// The same equal check as for code 309, here keeping Leave_Step2 from
							// being called.
							if (go_equal.equals("true")) {
								peerID="fail";
								errorCode = "30507";
							}					
						} else {
							peerID="fail";
							errorCode = jsonResult.getString("EC");
						}
						try {
							Thread.sleep(500);
						} catch (Exception e) {
							publishProgress("-1");
						}		
					}			
				} catch (Exception e) {
					e.printStackTrace();
					publishProgress("-1");
				}
				break;
		}
		// A key string is returned rather than data; the data travels in fields such as values and
		// errorCode.
		return peerID;
	}
	/**
	 * Runs on the main thread after doInBackground and compares the key with each known string in
	 * turn. Both "gowork_succece_pro" and "leave_succece_pro" lead to regetAbsentInfo, and an
	 * empty or unknown key calls nothing; the dialog is dismissed in every case.
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// errorMsg stays empty, so errorCode is the only failure detail passed to ErrorDialog.
		String errorMsg = "";
		
		if (result.equals("fail")) {
			AbsentError.ErrorDialog(mContext, errorCode, errorMsg);
		} else if (result.equals("succece_start")) {
			// The menu flags are set through MenuFragment's static mMenuFragment instance before
			// SettingValue runs.
			if (newTalk.equals("true")) {
				MenuFragment.mMenuFragment.setChecking_TalkBox_New(true);
			}
			if (newNotice.equals("true")) { 
				MenuFragment.mMenuFragment.setChecking_Notice_New(true);
			}
			mAcallback.SettingValue();
		} else if (result.equals("gps_succece_gowork")) {
			mAcallback.GoWork(GPS_lat,GPS_lon);
		} else if (result.equals("gps_succece_leave")) {
			mAcallback.Leave(GPS_lat,GPS_lon);
		} else if (result.equals("gps_no_succece_gowork")) {
			mAcallback.GoWork(0,0);
		} else if (result.equals("gps_no_succece_leave")) {
			mAcallback.Leave(0,0);
		} else if (result.equals("gps_distance_error")) {
			mAcallback.GPS_Error();
		} else if (result.equals("succece_resetting")) {
			if (newTalk.equals("true")) {
				MenuFragment.mMenuFragment.setChecking_TalkBox_New(true);
			}
			if (newNotice.equals("true")) { 
				MenuFragment.mMenuFragment.setChecking_Notice_New(true);
			}
			mAcallback.reSettingValue();
		} else if (result.equals("gowork_succece_info")) {
			mAcallback.GoWork_Step2(values);
		} else if (result.equals("gowork_succece_pro")) {
			mAcallback.regetAbsentInfo();
		} else if (result.equals("leave_succece_info")) {
			mAcallback.Leave_Step2(values);
		} else if (result.equals("leave_succece_pro")) {
			mAcallback.regetAbsentInfo();
		} 
		if (mIsDialog) {
			mPDialog.dismiss();
		} 
	}
}
