/*
 * Runs an automatic go-to-work check-in, or a go-to-work query, in the background and reports the
 * outcome through AbsentBeaconCallback. params[0] holds the mode as text. Mode 1 chains three
 * requests: main info, goWork with the beacon ID in params[1], then confirmation. Each request
 * must answer "S" before the next one is sent. Every branch reduces to S, L or F, which
 * onPostExecute turns into 1, 0 or -1 and passes along with GoWorkValues. Token, company ID and
 * URL are read from the session at the start of each run.
 */
package norvefen.service;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import norvefen.data.NetData;
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.util.ServerConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AbsentBeaconAsyncPro extends AsyncTask<String, String, String>{
	private Context mContext;
	private SessionData mSession;

	private String companyURL;
	private String mCompanyID;
	private String token;
	private String goWorkTime;
	private String leaveWorkTime;
	private boolean isNewTalk;
	private boolean isNewNotification = false;
	private boolean isDocNew;
	private String message;
	private String elapsedDays;

	/**
	 * Values expected as text in params[0], e.g. "1"; any other number skips both cases and ends
	 * as L.
	 */
	public static final int GOWORKBEACON = 1;
	public static final int GOWORKCHECK = 2;
	/**
	 * After full check-in success this holds the flags, times and message. After any server
	 * rejection it holds only EC. It stays null after an exception or a successful GOWORKCHECK.
	 */
	private HashMap<String, Object> GoWorkValues;
	private AbsentBeaconCallback mCallBack;
	
	public AbsentBeaconAsyncPro (Context context, AbsentBeaconCallback CallBack){
		mContext = context;
		mCallBack = CallBack;
		mSession = new SessionData(mContext);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		String peerID = "";
		
		token = mSession.getToken();
		mCompanyID = mSession.getCompanyID();
		companyURL = mSession.getCompanyURL();
		
		switch (Integer.valueOf(params[0])) {
			case GOWORKBEACON:
				try{
					List<Object> step1_values = new ArrayList<Object>();
						ServerConnector.addParameter(step1_values, "cID", mCompanyID);
						ServerConnector.addParameter(step1_values, "token", token);
	
					String step1_serverRes = ServerConnector.sendMultipart(companyURL+NetData.GET_MAIN_INFO, step1_values);
	
					JSONObject step1_jsonResult = new JSONObject(step1_serverRes);
					String step1_result = step1_jsonResult.getString("result");
					
					if(step1_result.equals("S")){	
						goWorkTime = step1_jsonResult.optString("goWorkTime","");
						leaveWorkTime = step1_jsonResult.optString("leaveWorkTime","");
						isNewTalk = step1_jsonResult.optBoolean("newTalk",false);
						isNewNotification = step1_jsonResult.optBoolean("newNotification",false);
						// setDocumentNew queries the local database here on the worker thread,
						// between the first and second request.
						isDocNew = setDocumentNew();
						
						List<Object> step2_values = new ArrayList<Object>();
							ServerConnector.addParameter(step2_values, "cID", mCompanyID);
							ServerConnector.addParameter(step2_values, "token", token);
							// params[1] is required in GOWORKBEACON mode; it is sent as the beacon
							// ID.
							ServerConnector.addParameter(step2_values, "bID", params[1]);
							ServerConnector.addParameter(step2_values, "type", "beacon");

						String step2_serverRes = ServerConnector.sendMultipart(companyURL+"/_app/attendance/goWork", step2_values);
		
						JSONObject step2_jsonResult = new JSONObject(step2_serverRes);
						String step2_result = step2_jsonResult.getString("result");
						
						if(step2_result.equals("S")){
							String go_goWorkTime = step2_jsonResult.optString("goWorkTime","");
							String go_flag = step2_jsonResult.optString("flag","");
							step2_jsonResult.optString("workPlace","");
							List<Object> step3_values = new ArrayList<Object>();
								ServerConnector.addParameter(step3_values, "cID", mCompanyID);
								ServerConnector.addParameter(step3_values, "token", token);
								// lateReason is added only when the goWork reply's flag is "2".
								if(go_flag.equals("2"))
									ServerConnector.addParameter(step3_values, "lateReason", "자동 출근 지각");
								
							String step3_serverRes = ServerConnector.sendMultipart(companyURL+"/_app/attendance/goWork/confirmation", step3_values);
			
							JSONObject step3_jsonResult = new JSONObject(step3_serverRes);
							String step3_result = step3_jsonResult.getString("result");
							
							if(step3_result.equals("S")){
								message = step3_jsonResult.optString("message", "");
								elapsedDays = step3_jsonResult.optString("elapsedDays", "");
								GoWorkValues = new HashMap<String,Object>();
								GoWorkValues.put("newTalk", isNewTalk);
								GoWorkValues.put("newNotification", isNewNotification);
								GoWorkValues.put("newDoc", isDocNew);
								GoWorkValues.put("elapsedDays", elapsedDays);
								GoWorkValues.put("message", message);
								GoWorkValues.put("goWorkTime", go_goWorkTime);
								GoWorkValues.put("flag", go_flag);
								
								peerID = "S";
							}else{
								int EC = step3_jsonResult.optInt("EC", 0);
								GoWorkValues = new HashMap<String,Object>();
								GoWorkValues.put("EC", EC);
								// EC 1 to 5 map to L and every other code maps to F. For example,
								// EC 7 gives F, and the callback then receives -1 with a map
								// holding EC 7.
								if(EC == 1 || EC == 2 || EC == 3
										|| EC == 4 || EC == 5)			
									peerID = "L";
								else
									peerID = "F";
							}
						}else{
							int EC = step2_jsonResult.optInt("EC", 0);
							GoWorkValues = new HashMap<String,Object>();
							GoWorkValues.put("EC", EC);
							// The goWork step also treats 30513 as L, unlike the other steps.
							if(EC == 1 || EC == 2 || EC == 3
									|| EC == 4 || EC == 5)			
								peerID = "L";
							else if(EC == 30513)
								peerID = "L";
							else 
								peerID = "F";
						}
					}
					else{
						int EC = step1_jsonResult.optInt("EC", 0);
						GoWorkValues = new HashMap<String,Object>();
						GoWorkValues.put("EC", EC);
						if(EC == 1 || EC == 2 || EC == 3
								|| EC == 4 || EC == 5)			
							peerID = "L";
						else
							peerID = "F";
					}
				}catch(Exception e){
					// An exception leaves peerID empty, so the run ends as L with whatever
					// GoWorkValues was set before the failure.
					e.printStackTrace();
				}
			break;
			case GOWORKCHECK:
				try{
					List<Object> check_values = new ArrayList<Object>();
						ServerConnector.addParameter(check_values, "cID", mCompanyID);
						ServerConnector.addParameter(check_values, "token", token);
						ServerConnector.addParameter(check_values, "query", "goWork");

					String check_serverRes = ServerConnector.sendMultipart(companyURL+"/_app/query", check_values);
					JSONObject check_jsonResult = new JSONObject(check_serverRes);
					String check_result = check_jsonResult.getString("result");
					
					if(check_result.equals("S")){
						// A successful query adds no values, so the callback gets 1 with
						// GoWorkValues still null on a fresh task.
						peerID = "S";
					}else{	
						int EC = check_jsonResult.optInt("EC", 0);
						GoWorkValues = new HashMap<String,Object>();
						GoWorkValues.put("EC",EC);
						if(EC == 1 || EC == 2 || EC == 3
								|| EC == 4 || EC == 5)			
							peerID = "L";
						else
							peerID = "F";
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			break;
		}
		
		// Covers both a caught exception and an unknown mode, so onPostExecute always receives S,
		// L or F.
		if(peerID.equals("")){
			peerID = "L";
		}
		return peerID;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// Mapping to the callback: S to 1, L to 0, F to -1, delivered on the UI thread.
		if(result.equals("S")){
			mCallBack.AbsentResult(1,GoWorkValues);
		}else if(result.equals("L")){
			mCallBack.AbsentResult(0,GoWorkValues);
		}else if(result.equals("F")){
			mCallBack.AbsentResult(-1,GoWorkValues);
		}
	}
	
	/**
	 * Returns true when either count cursor exists and has at least one row. Both cursors are
	 * passed to closeCursor before returning, even when one of them is null.
	 */
	public boolean setDocumentNew(){
		boolean ans;
		SessionData session = new SessionData(mContext);
		
		Cursor d = DatabaseManager.openCursor(mContext, QueryData.getCount(session.getClientID(), 1, 0));
		Cursor e = DatabaseManager.openCursor(mContext, QueryData.getCount(session.getClientID(), 2, 0));

		if( (d != null && d.getCount() != 0) ){
			ans = true;
		}else if( (e != null && e.getCount() != 0)){
			ans = true;
		}else{
			ans = false;
		}
		DatabaseManager.closeCursor(d);
		DatabaseManager.closeCursor(e);

		return ans;
	}

	public static interface AbsentBeaconCallback{
		public void AbsentResult(int result, HashMap<String,Object> values);
	}
}
