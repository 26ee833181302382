/*
 * Runs department (group) data work off the main thread, with one of four modes chosen by a type
 * constant: a first full download, a background delta sync, adding one group from a JSON string,
 * and a forced sync that re-requests one group. Server responses are read for "result" ("S" or
 * "F") and "EC". Successful data is written to the "c_group" table through DatabaseManager and
 * mirrored in the session's group info, a JSON map from group _id to updateTime that the sync
 * requests send to the server. While building rows, groupValue and Mygroup_Value also push work
 * times, beacon lists and auto check-in flags into the session and register or cancel the beacon
 * alarm. onPostExecute closes any dialog and reports -1 for success or an error code to
 * GroupCallback.
 */
package norvefen.fellow.group;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.profile.ClientData;
import norvefen.service.BeaconAlarmService;
import norvefen.service.ConnectionService;
import norvefen.util.AndroidVersionCheck;
import norvefen.util.DateUtil;
import norvefen.util.DebugLog;
import norvefen.util.DialogUtil;
import norvefen.util.ServerConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.JSONValue;

/**
 * params[0] is read only by TYPE_ADD and TYPE_COMPULSION_SYNCHRONIZIATION. The result string is
 * "S", "F", or null when TYPE_ADD succeeds.
 */
public class GroupAsync extends AsyncTask<String, String, String> {

	public static final int TYPE_INSTALL = 1;
	public static final int TYPE_SYNCHRONIZIATION = 2;
	public static final int TYPE_ADD = 3;
	public static final int TYPE_COMPULSION_SYNCHRONIZIATION=4;
	/**
	 * Static, so it is shared by every instance. It is created on the "start" progress message and
	 * then advanced by "progress" messages.
	 */
	public static ProgressDialog downloadProgress;
	private Context mContext;
	private int mType;
	private boolean mIsDialog;
	private Dialog mDialog;
	private SessionData mSession;
	private GroupCallback mCallback;
	/**
	 * Reset to 0 on each run and set from "EC" only when the server answers "F". A failure from
	 * parsing or a local write reports 0.
	 */
	private int mErroCode;
	/**
	 * Set only by TYPE_SYNCHRONIZIATION. groupValue uses it to decide whether a group without
	 * beacons is the user's own group.
	 */
	private ClientData mClientData;


	/**
	 * isDailog decides whether the waiting dialog and the install progress bar are shown.
	 */
	public GroupAsync(Context context,int type,GroupCallback callback,boolean isDailog){
		mContext=context;
		mIsDialog=isDailog;
		mSession=new SessionData(mContext);
		mType=type;
		mCallback=callback;
	}

	@Override 
	protected void onPreExecute() {
		super.onPreExecute();
		if(mIsDialog){
			mDialog=DialogUtil.watingDailog(mContext,"Loading...");
			mDialog.show();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		String value=null;
		JSONObject groupObject = null;
		mErroCode=0;
		Map<String, Object> conentMap=new HashMap<String, Object>();
		switch(mType){
		case TYPE_INSTALL:
			//최초
			conentMap.put("cID", mSession.getCompanyID());
			conentMap.put("token", mSession.getToken());
			value=ServerConnector.httpsRequest(mSession.getCompanyURL()+"/_app/departments",conentMap);
			DebugLog.d(getClass(), "TYPE_INSTALL (response)= " + value);
			try {
				groupObject = new JSONObject(value);
				// A response without "result" counts as "F".
				value=groupObject.optString("result", "F");
				if(value.equals("F")){
					mErroCode=groupObject.optInt("EC", 0);
				}
			} catch (JSONException e1) {
				value="F";
			}
			if(value.equals("S")){
				JSONArray dataArr;
				try {
					dataArr = new JSONArray(groupObject.getString("D"));
				} catch (JSONException e1) {
					value="F";
					// Leaves the switch with "F" before any row is written.
					break;
				}
				try{
					if(mIsDialog){ //progress세팅 
						// Asks the UI thread to swap the waiting dialog for a horizontal bar whose
						// maximum is the array length. insertGroupList then reports 1 to n.
						publishProgress("start",String.valueOf(dataArr.length()));
					}
					insertGroupList(mContext,dataArr);
					// Replaces the whole id-to-time map, so after install it holds exactly the
					// downloaded groups.
					insertGroupInfo(mSession, dataArr);
					// If "DS" is missing, this throws after the rows are already inserted, and the
					// run reports "F".
					mSession.setGroupSequence(groupObject.getString("DS"));
				}catch(Exception e){
					DebugLog.d(getClass(), "TYPE_INSTALL = (sync)"+e.toString());
					value="F";
				}
			}
			break;
		case TYPE_SYNCHRONIZIATION:
			//동기화(백그라운드)
			mClientData=new ClientData(mContext);
			conentMap.put("cID", mSession.getCompanyID());
			conentMap.put("token", mSession.getToken());
			// Sends the stored id-to-time map. The reply may carry DS (new sequence), RD (ids to
			// delete) and D (group objects to apply).
			conentMap.put("departments", mSession.getGroupInfo());
			value=ServerConnector.httpsRequest(mSession.getCompanyURL()+"/_app/departments/update",conentMap);
			DebugLog.d(getClass(), "TYPE_SYNCHRONIZIATION = "+value);
			try {
				groupObject = new JSONObject(value);
				value=groupObject.optString("result", "F");
				if(value.equals("F")){
					mErroCode=groupObject.optInt("EC", 0);
				}
			} catch (JSONException e1) {
				value="F";
			}
			if(value.equals("S")){
				// optString gives "" for a missing key. The "null" text check covers a JSON null
				// value.
				String dataSequence=groupObject.optString("DS");
				String removeData=groupObject.optString("RD");
				String data=groupObject.optString("D");
				if(dataSequence!=null && !dataSequence.equals("") && !dataSequence.equals("null")){
					// Saved before the deletes and updates, so it is kept even if a later step
					// fails.
					mSession.setGroupSequence(dataSequence);
				}
				if(removeData!=null && !removeData.equals("") && !removeData.equals("null")){
					try{
						JSONArray arrray =new JSONArray(removeData);
						deleteGroupList(mContext, arrray);
						deleteGroupInfo(mSession, arrray);
					}
					catch(Exception e){
						value="F";
					}
				}
				if(data!=null && !data.equals("") && !data.equals("null")){
					try{
						JSONArray arrray =new JSONArray(data);
						// Updates rows that already exist, then inserts the absent ones. For
						// example, with A stored and B new, the update of B matches nothing and
						// insertNewGroupList inserts it. New groups therefore pass through
						// groupValue twice, which repeats its session writes.
						updateGroupList(mContext, arrray);
						updateGroupInfo(mSession, arrray);
						insertNewGroupList(mContext, arrray);
					}
					catch(Exception e){
						value="F";
					}
				}
			}
			break;
		case TYPE_ADD:
			// params[0] must be one group object with "DS". On success value stays null, which
			// onPostExecute treats as success.
			DebugLog.d(getClass(), "TYPE_ADD = "+params[0]);
			try {
				JSONObject dataObject =new JSONObject(params[0]);
				String dataSequence=dataObject.getString("DS");
				insertGroup(mContext, dataObject);
				insertGroupInfo(mSession, dataObject);
				// The sequence moves only after both the row and the map entry are written.
				mSession.setGroupSequence(dataSequence);
			} catch (Exception e) {
				value="F";
			}
			break;
			
		case TYPE_COMPULSION_SYNCHRONIZIATION:
			conentMap.put("cID", mSession.getCompanyID());
			conentMap.put("token", mSession.getToken());
			try {
				// Sends the stored map with this id's time forced to 0, without saving that
				// change. If building the map throws, "departments" is left out and the request
				// still goes.
				conentMap.put("departments", updateGroupInfo2(mSession,params[0]));
			} catch (Exception e) {
				e.printStackTrace();
			}
			value=ServerConnector.httpsRequest(mSession.getCompanyURL()+"/_app/departments/update",conentMap);
			DebugLog.d(getClass(), "TYPE_COMPULSION_SYNCHRONIZIATION = "+value);
			try {
				groupObject = new JSONObject(value);
				value=groupObject.optString("result", "F");
				if(value.equals("F")){
					mErroCode=groupObject.optInt("EC", 0);
				}
			} catch (JSONException e1) {
				value="F";
			}
			if(value.equals("S")){
				String dataSequence=groupObject.optString("DS");
				String removeData=groupObject.optString("RD");
				String data=groupObject.optString("D");
				if(dataSequence!=null && !dataSequence.equals("") && !dataSequence.equals("null")){
					mSession.setGroupSequence(dataSequence);
				}
				if(removeData!=null && !removeData.equals("") && !removeData.equals("null")){
					try{
						JSONArray arrray =new JSONArray(removeData);
						deleteGroupList(mContext, arrray);
						deleteGroupInfo(mSession, arrray);
					}
					catch(Exception e){
						value="F";
					}
				}
				if(data!=null && !data.equals("") && !data.equals("null")){
					try{
						JSONArray arrray =new JSONArray(data);
						// Mygroup_Value applies each row's beacon settings to the session whatever
						// the user's group is. Absent groups are then inserted through groupValue.
						updateMyGroupList(mContext, arrray);
						insertNewGroupList(mContext, arrray);
						updateGroupInfo(mSession, arrray);
					}
					catch(Exception e){
						value="F";
					}
				}
			}
			break;
		}
		return value;
	}

	@Override 
	protected void onProgressUpdate(String... progress) {
		// Runs on the UI thread. "progress" moves the bar, and "start" closes the waiting dialog
		// and builds the bar with the given maximum.
		if(mIsDialog){
			if(progress[0].equals("progress")){
				downloadProgress.setProgress(Integer.parseInt(progress[1]));
			}
			else if(progress[0].equals("start")){
				mDialog.dismiss();
				setProgressDialog(Integer.parseInt(progress[1]));
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(mIsDialog){
			switch (mType) {
			case TYPE_INSTALL:
				// The install flow swaps the waiting dialog for downloadProgress after "start"; a
				// failure before "start" leaves the waiting dialog up.
				if(downloadProgress!=null) downloadProgress.dismiss();
				if(mDialog.isShowing()) mDialog.dismiss();
				break;
			default:
				mDialog.dismiss();
				break;
			}
		}

		switch (mType) {
		case TYPE_ADD:
			// Adding reports success (-1) unless the local insert failed.
			mCallback.groupResult("F".equals(result) ? mErroCode : -1);
			break;

		default:
			// For every type except TYPE_ADD, only "S" counts as success. Otherwise the callback
			// gets mErroCode, which is 0 for local or parse failures.
			if(result.equals("S")){
				mCallback.groupResult(-1);
			}else{
				mCallback.groupResult(mErroCode);
			}
			break;
		}
		// Debug output of the session's beacon state after every run.
		System.out.println("getBeaconList= "+mSession.getBeaconList());
		System.out.println("getAutoGoWorkStartTime= "+mSession.getAutoGoWorkStartTime());
		System.out.println("getAutoGoWorkEndTime= "+mSession.getAutoGoWorkEndTime());
		System.out.println("getIsAutoGowork= "+mSession.getIsAutoGowork());
		System.out.println("ConnectionService.isBtw= "+ConnectionService.isBtw);


	}

	/**
	 * Non-cancelable and replaces the static instance. It is reached from the "start" update.
	 */
	public void setProgressDialog(int max){

		downloadProgress = new ProgressDialog(mContext);
		downloadProgress.setIndeterminate(false);
		downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadProgress.setTitle("로그인 1 / 3");
		downloadProgress.setCancelable(false);
		downloadProgress.setMax(max);
		downloadProgress.show();
	}



	/**
	 * Looks up by the group's _id. A null cursor counts as not existing.
	 */
	private boolean existGroup(Context context,String groupID) throws Exception{
		Cursor c=DatabaseManager.openCursor(context,QueryData.searchGroupByGroupCode(groupID));
		boolean isExist=c!=null && c.getCount()!=0;
		DatabaseManager.closeCursor(c);
		return isExist;
	}

	private void insertGroup(Context context,JSONObject jsonValue)throws Exception{
		ContentValues values=groupValue(jsonValue);
		DatabaseManager.insert(context,"c_group", values);
	}
	
	/**
	 * Progress is published only during install. For example, 3 groups publish 1, 2 and 3, which
	 * fills a bar whose maximum is 3.
	 */
	private void insertGroupList(Context context,JSONArray jsonValues)throws Exception{
			for(int i=0;i<jsonValues.length();i++){
				switch(mType){
				case TYPE_INSTALL:
					publishProgress( "progress",String.valueOf(i+1));
					break;
				}
				insertGroup(context,jsonValues.getJSONObject(i));
			}
	}
	
	private void insertNewGroupList(Context context, JSONArray jsonValues)throws Exception{
		for(int i=0;i<jsonValues.length();i++){
			JSONObject jsonCurrent=jsonValues.getJSONObject(i);
			if(!existGroup(context, jsonCurrent.getString("_id"))){
				insertGroup(context,jsonCurrent);
			}
		}
	}

	private void updateGroupList(Context context,JSONArray jsonValues)throws Exception{
		for(int i=0;i<jsonValues.length();i++){
			ContentValues values=groupValue(jsonValues.getJSONObject(i));
			// Doubles single quotes so the id fits inside a SQL string literal, so ab'c becomes
			// _id='ab''c'.
			String where="_id='"+jsonValues.getJSONObject(i).getString("_id").replace("'", "''")+"'";
			DatabaseManager.update(context,"c_group", where, values);
		}
	}
	
	private void updateMyGroupList(Context context, JSONArray arrray)throws Exception {
		for(int i=0;i<arrray.length();i++){
			ContentValues values=Mygroup_Value(arrray.getJSONObject(i));
			String where="_id='"+arrray.getJSONObject(i).getString("_id").replace("'", "''")+"'";
			DatabaseManager.update(context,"c_group", where, values);
		}
	}

	private void deleteGroupList(Context context,JSONArray jsonValues)throws Exception{
		for(int i=0;i<jsonValues.length();i++){
			// RD entries are converted with toString, so both plain string and numeric ids build
			// the where clause.
			String where="_id='"+jsonValues.get(i).toString().replace("'", "''")+"'";
			DatabaseManager.delete(context,"c_group",where);
		}
	}

	/**
	 * Fields that are missing, "" or "null" are left out of the ContentValues, so an update keeps
	 * those columns as they were. g_time is always written, even when it is "".
	 */
	private ContentValues groupValue(JSONObject jsonValue){
		//부서 //형식 {"_id":"21330624bf88fc5529e6","depID":"b2234c","name":"법인","parent":"00","parentName":"회사조직","updateTime":1379497097428}
		String g_id=jsonValue.optString("_id","");
		String g_code=jsonValue.optString("depID","");
		String g_name=jsonValue.optString("name","");
		String g_p_code=jsonValue.optString("parent","");
		String g_p_name=jsonValue.optString("parentName","");
		String g_time=jsonValue.optString("updateTime","");
		String g_one=jsonValue.optString("startTime","");	
		String g_two=jsonValue.optString("endTime","");
		JSONArray beacons=jsonValue.optJSONArray("beacons");
		ContentValues value=new ContentValues();
		if(!g_id.equals("") && !g_id.equals("null")){
			value.put("_id",g_id);
		}
		if(!g_code.equals("") && !g_code.equals("null")){
			value.put("code",g_code);
		}
		if(!g_name.equals("") && !g_name.equals("null")){
			value.put("name",g_name);
			// The name of department code "01" becomes the session's company name.
			if(g_code.equals("01")){
				mSession.setCompanyName(g_name);
			}		
		}
		if(!g_p_code.equals("") && !g_p_code.equals("null")){
			value.put("p_code", g_p_code);
		}
		if(!g_p_name.equals("") && !g_p_name.equals("null")){
			value.put("p_name", g_p_name);
		}
		if(!g_one.equals("") && !g_one.equals("null")){
			value.put("g_one",g_one);
			mSession.setStartTime(g_one);
			// The auto check-in window is set with offsets of -30 and +30 from the start time
			// through DateUtil.setTimePlus, and the alarm is registered at its start. This runs
			// for any group that has a startTime, not only the user's own group.
			mSession.setAutoGoWorkStartTime(DateUtil.setTimePlus(g_one, -30));
			mSession.setAutoGoWorkEndTime(DateUtil.setTimePlus(g_one, 30));
			BeaconAlarmService.registerBeaconAlarm(mContext, mSession.getAutoGoWorkStartTime());
		}
		if(!g_two.equals("") && !g_two.equals("null")){
			value.put("g_two",g_two);
			mSession.setEndTime(g_two);
		}
		// At install the member table is still empty; the sync of the user's own group that
		// follows sets the list then.
		ClientData ownClient=mType==TYPE_INSTALL?null:(mClientData!=null?mClientData:new ClientData(mContext));
		// Beacons are applied at install, where ownClient is null, or when this row is the user's
		// own group.
		if (!jsonValue.isNull("beacons") && (ownClient==null || g_id.equals(ownClient.getGroupCode()))) {
			ArrayList<String> ArrayBeacon=new ArrayList<String>();
			for (int i = 0; i < beacons.length(); i++) {
				try {
					ArrayBeacon.add((String)beacons.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Auto check-in is switched on only for Android 4.3 and later, but the list is stored
			// either way.
			if(AndroidVersionCheck.hasJellyBean_4_3()){
				mSession.setIsAutoGowork(true);
				ConnectionService.isBtw=true;
			}
			mSession.setBeaconList(ArrayBeacon);			
		}	
		else{
			// Clearing happens only in TYPE_SYNCHRONIZIATION, the only mode that sets mClientData.
			// In add or forced-sync mode, a missing beacons entry changes nothing.
			if(mType!=TYPE_INSTALL && mClientData!=null){
				String mygroup=mClientData.getGroupCode();
				if (mygroup!=null && g_id.equals(mClientData.getGroupCode())){ //유저가 선택한 그룹이면
					ArrayList<String> ArrayBeacon=new ArrayList<String>();
					mSession.setBeaconList(ArrayBeacon);
					mSession.setIsAutoGowork(false);
					ConnectionService.isBtw=false;
					BeaconAlarmService.cancleBeaconAlarm(mContext);
				}
			}
			
		}
		value.put("g_time",g_time);
		return value;
	}
	/**
	 * Builds the same columns as groupValue but never updates the company name. It applies beacon
	 * settings from every row without checking the group: it stores the list, or clears it, turns
	 * auto check-in off and cancels the alarm.
	 */
	private ContentValues Mygroup_Value(JSONObject jsonValue){
		//부서 //형식 {"_id":"21330624bf88fc5529e6","depID":"b2234c","name":"법인","parent":"00","parentName":"회사조직","updateTime":1379497097428}
		String g_id=jsonValue.optString("_id","");
		String g_code=jsonValue.optString("depID","");
		String g_name=jsonValue.optString("name","");
		String g_p_code=jsonValue.optString("parent","");
		String g_p_name=jsonValue.optString("parentName","");
		String g_time=jsonValue.optString("updateTime","");
		String g_one=jsonValue.optString("startTime","");	
		String g_two=jsonValue.optString("endTime","");
		JSONArray beacons=jsonValue.optJSONArray("beacons");
		ContentValues value=new ContentValues();
		if(!g_id.equals("") && !g_id.equals("null")){
			value.put("_id",g_id);
		}
		if(!g_code.equals("") && !g_code.equals("null")){
			value.put("code",g_code);
		}
		if(!g_name.equals("") && !g_name.equals("null")){
			value.put("name",g_name);
		}
		if(!g_p_code.equals("") && !g_p_code.equals("null")){
			value.put("p_code", g_p_code);
		}
		if(!g_p_name.equals("") && !g_p_name.equals("null")){
			value.put("p_name", g_p_name);
		}
		if(!g_one.equals("") && !g_one.equals("null")){
			value.put("g_one",g_one);
			mSession.setStartTime(g_one);
			mSession.setAutoGoWorkStartTime(DateUtil.setTimePlus(g_one, -30));
			mSession.setAutoGoWorkEndTime(DateUtil.setTimePlus(g_one, 30));
			BeaconAlarmService.registerBeaconAlarm(mContext, mSession.getAutoGoWorkStartTime());
		}
		if(!g_two.equals("") && !g_two.equals("null")){
			value.put("g_two",g_two);
			mSession.setEndTime(g_two);
		}
		ArrayList<String> ArrayBeacon=new ArrayList<String>();
		if (!jsonValue.isNull("beacons")) {
			for (int i = 0; i < beacons.length(); i++) {
				try {
					ArrayBeacon.add((String)beacons.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(AndroidVersionCheck.hasJellyBean_4_3()){
				mSession.setIsAutoGowork(true);
				ConnectionService.isBtw=true;
			}
			mSession.setBeaconList(ArrayBeacon);			
		}	
		else{
			mSession.setBeaconList(ArrayBeacon);			
			mSession.setIsAutoGowork(false);
			ConnectionService.isBtw=false;
			BeaconAlarmService.cancleBeaconAlarm(mContext);
		}
		value.put("g_time",g_time);
		return value;
	}

	private void insertGroupInfo(SessionData session,JSONObject groupData)throws Exception{
		// Merges one id-to-updateTime entry into the stored map. getLong throws if updateTime is
		// missing.
		JSONObject jSonObject=new JSONObject(session.getGroupInfo());
		jSonObject.put(groupData.getString("_id"), groupData.getLong("updateTime"));
		session.setGroupInfo(jSonObject.toString());
	}
	/**
	 * Builds a fresh map with json-simple and drops previous entries. If an id appears twice, the
	 * later time is kept.
	 */
	private void insertGroupInfo(SessionData session,JSONArray groupData)throws Exception{
		Map<String, Long> jSonMap=new HashMap<String, Long>();
		for(int i=0;i<groupData.length();i++){
			jSonMap.put(groupData.getJSONObject(i).getString("_id"), groupData.getJSONObject(i).getLong("updateTime"));
		}
		session.setGroupInfo(JSONValue.toJSONString(jSonMap));
	}
	/**
	 * Adds new ids and overwrites the times of known ones.
	 */
	private void updateGroupInfo(SessionData session,JSONArray groupData)throws Exception{
		JSONObject jSonObject=new JSONObject(session.getGroupInfo());
		for(int i=0;i<groupData.length();i++){
			jSonObject.put(groupData.getJSONObject(i).getString("_id"), groupData.getJSONObject(i).getLong("updateTime"));
		}
		session.setGroupInfo(jSonObject.toString());
	}
	
	/**
	 * Returns a changed copy and leaves the session untouched. For example, {"A":123} with id "B"
	 * gives {"A":123,"B":0}.
	 */
	private String updateGroupInfo2(SessionData session,String _id)throws Exception{
		String ans=session.getGroupInfo();
		JSONObject jSonObject=new JSONObject(ans);
		jSonObject.put(_id, 0);
		return jSonObject.toString();
	}
	
	/**
	 * Ids that are not in the map are ignored.
	 */
	private void deleteGroupInfo(SessionData session,JSONArray groupData)throws Exception{
		JSONObject jSonObject=new JSONObject(session.getGroupInfo());
		for(int i=0;i<groupData.length();i++){
			jSonObject.remove(groupData.get(i).toString());
		}
		session.setGroupInfo(jSonObject.toString());
	}


	/**
	 * errorCode is -1 on success. Otherwise it is the server's EC, or 0.
	 */
	public interface GroupCallback{
		public void groupResult(int errorCode);
	}	

}
