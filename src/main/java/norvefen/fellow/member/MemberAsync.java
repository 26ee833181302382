/*
 * Runs one member-directory operation on a background thread, chosen by the type passed to the
 * constructor: a full download at install, a bulk or single-user sync with the server, or a local
 * add, delete or update from a JSON string in params[0]. Each path writes the local "member" table
 * through DatabaseManager and mirrors a userID-to-timestamp map kept as JSON in SessionData, which
 * the bulk sync sends back to the server. doInBackground returns "S", "F" or null, and
 * onPostExecute closes any dialogs and then reports through MemberCallback, or sends a profile
 * broadcast after a single-user sync.
 */
package norvefen.fellow.member;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;

import norvefen.common.BroadCast;
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;
import norvefen.test.seol.imageTest.ImageLoader;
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
 * Progress values are string pairs: a tag, "start" or "progress", followed by a number that
 * onProgressUpdate parses back into an int.
 */
public class MemberAsync extends AsyncTask<String, String, String> {

	/**
	 * These constants select the branch in doInBackground and onPostExecute; any other value makes
	 * doInBackground do no work and return null.
	 */
	public static final int TYPE_INSTALL = 1;
	public static final int TYPE_SYNCHRONIZIATION = 2;
	public static final int TYPE_ADD = 3;
	public static final int TYPE_DELETE = 4;
	public static final int TYPE_UPDATE = 5;
	public static final int TYPE_SYNCHRONIZIATION_ONE = 6;

	private Context mContext;
	private SessionData mSession;
	private Dialog mDialog;
	/**
	 * Holds the server's EC value when a request answers "F", or clientCheck's -1 or -2 for
	 * TYPE_UPDATE; it is reset to 0 at the start of each run.
	 */
	private int mErrorCode;
	private int mType;
	private MemberCallback mCallback;
	/**
	 * Created only by setProgressDialog during TYPE_INSTALL; being static, it is shared by every
	 * instance of this task.
	 */
	public static ProgressDialog downloadProgress;

	/**
	 * isDailog controls both the waiting dialog and the install progress bar; the SessionData
	 * built here is the one every background step reads and writes.
	 */
	public MemberAsync(Context context, int type, MemberCallback callBack, boolean isDailog) {
		mContext = context;
		mIsDialog = isDailog;
		mSession = new SessionData(context);
		mType = type;
		mCallback = callBack;
	}

	private boolean mIsDialog;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mIsDialog) {
			mDialog = DialogUtil.watingDailog(mContext, "Loading...");
			mDialog.show();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;

		JSONObject jsonResult = null;
		// optString defaults to "F", so a reply without a result key counts as failure, and EC is
		// read only on "F"; any other value leaves the code at 0.
		mErrorCode = 0;

		Map<String, Object> values = new HashMap<String, Object>();
		switch (mType) {
		case TYPE_INSTALL: {
			System.out.println("TYPE_INSTALL");
			values.put("cID", mSession.getCompanyID());
			values.put("token", mSession.getToken());
			String response = ServerConnector.httpsRequest(mSession.getCompanyURL()
					+ "/_app/users", values);
			DebugLog.d(getClass(), "TYPE_INSTALL = " + response);

			try {
				jsonResult = new JSONObject(response);
				result = jsonResult.optString("result", "F");
				if (result.equals("F"))
					mErrorCode = jsonResult.optInt("EC", 0);
			} catch (JSONException e) {
				result = "F";
			}

			if (result.equals("S")) {
				JSONArray jsonArray;
				try {
					// "U" is parsed as a separate array; a missing key throws JSONException and
					// the run ends as "F".
					jsonArray = new JSONArray(jsonResult.getString("U"));
					try {
						// 1-2 다운받고 wating 닫고 progressBar 다이얼로그 띄우는
						// 액션.............
						if(mIsDialog)
							publishProgress("start",String.valueOf(jsonArray.length()));
						// Rows go into the table first, then insertMemberInfo(JSONArray) replaces
						// the stored map with one built only from this download. If an insert
						// throws partway, rows already written stay and the map is left unchanged.
						insertMemberList(mContext, jsonArray);
						insertMemberInfo(mSession, jsonArray);
					} catch (Exception e) {
						DebugLog.d(getClass(), "TYPE_INSTALL = " + jsonArray.toString());
						result = "F";
					}
				} catch (JSONException e1) {
					result = "F";
				}
			}
			break;
		}
		// There is no break here: the bulk sync falls into the shared request code below and
		// prints both labels.
		case TYPE_SYNCHRONIZIATION:
			System.out.println("TYPE_SYNCHRONIZIATION");
		case TYPE_SYNCHRONIZIATION_ONE: {
			System.out.println("TYPE_SYNCHRONIZIATION_ONE");

			String url = "";
			values.put("cID", mSession.getCompanyID());
			values.put("token", mSession.getToken());

			if (mType == TYPE_SYNCHRONIZIATION_ONE) {
				// Requires params[0] to hold the user ID to refresh.
				values.put("userID", params[0]);
				values.put("updateTime", "0");
				url = mSession.getCompanyURL() + "/_app/user/update";
			} else {
				// Sends the stored userID-to-timestamp map; the reply is then read for "RU", a
				// list of IDs to remove, and "U", a list of member records.
				values.put("users", mSession.getMemberInfo());
				url = mSession.getCompanyURL() + "/_app/users/update";
			}

			String response = ServerConnector.httpsRequest(url, values);
			DebugLog.d(getClass(), "TYPE_SYNCHRONIZIATION = " + response);
			try {
				jsonResult = new JSONObject(response);
				result = jsonResult.optString("result", "F");
				if (result.equals("F"))
					mErrorCode = jsonResult.optInt("EC", 0);
			} catch (JSONException e) {
				result = "F";
			}
			if (result.equals("S")) {
				if (mType == TYPE_SYNCHRONIZIATION_ONE) {
					try {
						// The reply object itself is passed as the member, so its userID and
						// fields must sit at the top level.
						updateMember(mContext, jsonResult);
						updateMemberInfo(mSession, jsonResult);
					} catch (Exception e) {
						result = "F";
					}
				} else {
					String removeJson = jsonResult.optString("RU");
					String updateJson = jsonResult.optString("U");

					// Skips both an absent key, for which optString gives "", and the literal text
					// "null".
					if (!removeJson.equals("") && !removeJson.equals("null")) {
						try {
							JSONArray jsonArray = new JSONArray(removeJson);
							deleteMemberList(mContext, jsonArray);
							deleteMemberInfo(mSession, jsonArray);
						} catch (Exception e) {
							result = "F";
						}
					}
					if (!updateJson.equals("") && !updateJson.equals("null")) {
						try {
							JSONArray jsonArray = new JSONArray(updateJson);
							// Existing rows are updated, then IDs not yet in the table are
							// inserted, which makes "U" an upsert. Because removal runs first, an
							// ID listed in both RU and U is deleted and then inserted again. The
							// map update needs updateTime on every element; unlike the
							// single-object versions, it has no fallback to "time".
							updateMemberList(mContext, jsonArray);
							updateMemberInfo(mSession, jsonArray);
							insertNewMemberList(mContext, jsonArray);
						} catch (Exception e) {
							result = "F";
						}
					}
				}
			}
			break;
		}
		case TYPE_ADD: {
			System.out.println("TYPE_ADD");
			// params[0] = 새로운 user의 json 값.
			DebugLog.d(getClass(), "TYPE_ADD = " + params[0]);

			try {
				// No server call is made; on success result stays null, and onPostExecute reports
				// -1 whether or not the insert failed.
				JSONObject jsonObject = new JSONObject(params[0]);
				insertMember(mContext, jsonObject);
				insertMemberInfo(mSession, jsonObject);
			} catch (Exception e) {
				result = "F";
			}
			break;
		}
		case TYPE_DELETE: {
			System.out.println("TYPE_DELETE");
			// params[0] = 삭제할 user의 json 값.
			DebugLog.d(getClass(), "TYPE_DELETE = " + params[0]);

			try {
				JSONObject jsonObject = new JSONObject(params[0]);
				deleteMember(mContext, jsonObject);
				deleteMemberInfo(mSession, jsonObject);
			} catch (Exception e) {
				result = "F";
			}
			break;
		}
		case TYPE_UPDATE: {
			System.out.println("TYPE_UPDATE");
			// params[0] = 변경된 user의 json 값.
			DebugLog.d(getClass(), "TYPE_UPDATE = " + params[0]);

			try {
				JSONObject jsonObject = new JSONObject(params[0]);
				updateMember(mContext, jsonObject);
				updateMemberInfo(mSession, jsonObject);
				// Gives -2 when the updated user is the signed-in client, otherwise -1;
				// updateMember has already run the same check.
				mErrorCode = clientCheck(mContext, jsonObject);
			} catch (Exception e) {
				result = "F";
			}
			break;
		}
		default:
			break;
		}

		return result;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		if (mIsDialog) {
			// "progress" moves the bar; "start" replaces the waiting dialog with a horizontal bar
			// sized to the member count. For example, 250 members set the maximum to 250, and the
			// ticks run from 1 to 250.
			if (values[0].equals("progress")) {
				downloadProgress.setProgress(Integer.parseInt(values[1]));
			} else if (values[0].equals("start")) {
				mDialog.dismiss();
				setProgressDialog(Integer.parseInt(values[1]));
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mIsDialog) {
			switch (mType) {
			// If install fails before "start" is published, the waiting dialog is still showing;
			// otherwise onProgressUpdate already closed it, and the progress bar is the one left
			// to close.
			case TYPE_INSTALL:
				// 진행 다이얼로그가 뜨기 전에 실패하면 대기 다이얼로그가 남아 있음
				if (mDialog.isShowing())
					mDialog.dismiss();
				else if (downloadProgress != null)
					downloadProgress.dismiss();
				break;
			default:
				mDialog.dismiss();
				break;
			}
		}
		// 액티비티로 데이터 넘겨야함.
		switch (mType) {
		case TYPE_ADD:
		case TYPE_DELETE:
			// Add and delete report -1 even when result is "F". The default branch covers install
			// and bulk sync: -1 on "S", otherwise the EC value, which is 0 when the reply could
			// not be parsed.
			mCallback.memberResult(-1);
			break;
		case TYPE_UPDATE:
			mCallback.memberResult(mErrorCode);
			break;
		case TYPE_SYNCHRONIZIATION_ONE:
			BroadCast.sendMyProfileUpdate(mContext);
			break;
		default:
			if (result.equals("S"))
				mCallback.memberResult(-1);
			else
				mCallback.memberResult(mErrorCode);
			break;
		}
	}

	public interface MemberCallback {
		public void memberResult(int errorCode);
	}

	/**
	 * The dialog is made non-cancelable, so it stays open until onPostExecute dismisses it.
	 */
	public void setProgressDialog(int max) {
		downloadProgress = new ProgressDialog(mContext);
		downloadProgress.setIndeterminate(false);
		downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadProgress.setTitle("로그인 2 / 3");
		downloadProgress.setCancelable(false);
		downloadProgress.setMax(max);
		downloadProgress.show();
	}

	/**
	 * Counts as present only when the searchUser query returns at least one row; a null cursor is
	 * treated as absent.
	 */
	private boolean existMember(Context context, String userID) throws Exception {
		Cursor cursor = DatabaseManager.openCursor(context, QueryData.searchUser(userID));
		boolean isExist = cursor != null && cursor.getCount() != 0;
		DatabaseManager.closeCursor(cursor);
		return isExist;
	}

	private void insertMember(Context context, JSONObject jsonValue) throws Exception {
		ContentValues value = memberValue(jsonValue);
		DatabaseManager.insert(context, "member", value);
	}

	/**
	 * Progress is published only for install, using a 1-based index so that the last tick equals
	 * the maximum. Ticks are also published when mIsDialog is false, but onProgressUpdate ignores
	 * them in that case.
	 */
	private void insertMemberList(Context context, JSONArray jsonValues) throws Exception {
		for (int i = 0; i < jsonValues.length(); i++) {
			switch (mType) {
			case TYPE_INSTALL:
				publishProgress("progress",String.valueOf(i+1));
				break;
			default:
				break;
			}
			insertMember(context, jsonValues.getJSONObject(i));
		}
	}

	/**
	 * Runs one lookup query per element and inserts only the userIDs not found, so it never
	 * duplicates a row that updateMemberList has just updated.
	 */
	private void insertNewMemberList(Context context, JSONArray jsonValues) throws Exception {
		for (int i = 0; i < jsonValues.length(); i++) {
			JSONObject member = jsonValues.getJSONObject(i);
			if (!existMember(context, member.getString("userID"))) {
				insertMember(context, member);
			}
		}
	}

	/**
	 * Matches the row on the escaped userID, refreshes the client's private-phone flag through
	 * clientCheck, and evicts the image cache entries keyed by the ID and by the ID plus "_p".
	 */
	private void updateMember(Context context, JSONObject jsonValue) throws Exception {
		ContentValues value = memberValue(jsonValue);
		String where = "m_id=" + DatabaseUtils.sqlEscapeString(jsonValue.getString("userID"));
		DatabaseManager.update(context, "member", where, value);
		clientCheck(context, jsonValue);
		
		ImageLoader imageLoader = ImageLoader.getInstance(mContext);
		imageLoader.removeItem(jsonValue.getString("userID"));
		imageLoader.removeItem(jsonValue.getString("userID")+"_p");
	}

	/**
	 * Unlike updateMember, this performs no clientCheck and no image-cache eviction.
	 */
	private void updateMemberList(Context context, JSONArray jsonValues) throws Exception {
		for (int i = 0; i < jsonValues.length(); i++) {
			ContentValues value = memberValue(jsonValues.getJSONObject(i));
			String where = "m_id=" + DatabaseUtils.sqlEscapeString(jsonValues.getJSONObject(i).getString("userID"));
			DatabaseManager.update(context, "member", where, value);
		}
	}
	
	/**
	 * Collects the m_id of every row; the list is empty when the cursor is null or has no rows.
	 */
	private ArrayList<String> setAllMember(Context context) {
		ArrayList<String> memberDataList = new ArrayList<String>();
		Cursor childCursor = DatabaseManager.openCursor(context, QueryData.searchAllUser());
		if (childCursor != null && childCursor.getCount() != 0) {
			childCursor.moveToFirst();
			do {
				memberDataList.add(childCursor.getString(childCursor
						.getColumnIndex("m_id")));
			} while (childCursor.moveToNext());
		}
		DatabaseManager.closeCursor(childCursor);
		return memberDataList;
	}
	
	// 모든 멤버들의 프로필 사진정보 업데이트
	private void updateMemberProfileList(Context context) throws Exception {
		ArrayList<String> AllMember = setAllMember(context);
		ImageLoader imageLoader = ImageLoader.getInstance(context);
		
		// Evicts two keys per member, the bare ID and the ID plus "_p", the same pair that
		// updateMember and deleteMember clear.
		for (int i = 0; i < AllMember.size(); i++) {
			imageLoader.removeItem(AllMember.get(i));
			imageLoader.removeItem(AllMember.get(i)+"_p");
		}
	}

	/**
	 * Deletes by the escaped userID, then clears both image-cache keys for that user.
	 */
	private void deleteMember(Context context, JSONObject jsonValue) throws Exception {
		String where = "m_id=" + DatabaseUtils.sqlEscapeString(jsonValue.getString("userID"));
		DatabaseManager.delete(context, "member", where);
		ImageLoader imageLoader = ImageLoader.getInstance(mContext);
		imageLoader.removeItem(jsonValue.getString("userID"));
		imageLoader.removeItem(jsonValue.getString("userID")+"_p");
	}

	/**
	 * "RU" elements are bare IDs, turned into strings with toString; this path clears no
	 * image-cache entries.
	 */
	private void deleteMemberList(Context context, JSONArray jsonValues) throws Exception {
		for (int i = 0; i < jsonValues.length(); i++) {
			String where = "m_id=" + DatabaseUtils.sqlEscapeString(jsonValues.get(i).toString());
			DatabaseManager.delete(context, "member", where);
		}
	}

	/**
	 * Maps JSON keys to table columns and leaves out any key that is absent, so an update keeps
	 * the stored column value. "time" is always written, as "" when updateTime is missing, and
	 * "install" is written only when its value is not -1. For example, {"userID":"u1","name":"N"}
	 * gives m_id=u1, m_name=N and time="".
	 */
	private ContentValues memberValue(JSONObject jsonValue) {
		ContentValues values = new ContentValues();
		String userID = jsonValue.optString("userID", null);
		String userName = jsonValue.optString("name", null);
		String tel = jsonValue.optString("tel", null);
		String hphone = jsonValue.optString("hphone", null);
		String email = jsonValue.optString("email", null);
		String department = jsonValue.optString("department", null);
		String position = jsonValue.optString("position", null);
		String message = jsonValue.optString("message", null); // NULL이 들어올 가능성이 있음.
		String updateTime = jsonValue.optString("updateTime", "");
		int appInstall = jsonValue.optInt("appInstall", -1);

		if (userID != null)
			values.put("m_id", userID);

		if (userName != null)
			values.put("m_name", userName);

		if (tel != null)
			values.put("c_num", tel);

		if (hphone != null)
			values.put("m_num", hphone);

		if (email != null)
			values.put("email", email);

		if (department != null)
			values.put("code", department);

		if (position != null)
			values.put("position", position);

		if (message != null)
			values.put("status", message);

		values.put("time", updateTime);

		if (-1 != appInstall)
			values.put("install", appInstall);

		return values;
	}

	/**
	 * Merges one entry into the stored map, preferring updateTime and falling back to "time"; if
	 * both are missing, the exception propagates and the caller marks the run "F".
	 */
	private void insertMemberInfo(SessionData session, JSONObject jsonValue) throws Exception {
		JSONObject jsonObject = new JSONObject(session.getMemberInfo());

		try {
			jsonObject.put(jsonValue.getString("userID"), jsonValue.getLong("updateTime"));
		} catch (Exception e) {
			jsonObject.put(jsonValue.getString("userID"), jsonValue.getLong("time"));
		}

		session.setMemberInfo(jsonObject.toString());
	}

	/**
	 * Builds a new map from scratch and overwrites the stored one, so users absent from this array
	 * drop out. A duplicate userID keeps its last value.
	 */
	private void insertMemberInfo(SessionData session, JSONArray jsonValues) throws Exception {
		Map<String, Long> map = new HashMap<String, Long>();

		for (int i = 0; i < jsonValues.length(); i++) {
			try {
				map.put(jsonValues.getJSONObject(i).getString("userID"),
						jsonValues.getJSONObject(i).getLong("updateTime"));
			} catch (Exception e) {
				map.put(jsonValues.getJSONObject(i).getString("userID"),
						jsonValues.getJSONObject(i).getLong("time"));
			}
		}
		session.setMemberInfo(JSONValue.toJSONString(map));
	}

	private void updateMemberInfo(SessionData session, JSONObject jsonValue) throws Exception {
		JSONObject jsonObject = new JSONObject(session.getMemberInfo());

		try {
			jsonObject.put(jsonValue.getString("userID"), jsonValue.getLong("updateTime"));
		} catch (Exception e) {
			jsonObject.put(jsonValue.getString("userID"), jsonValue.getLong("time"));
		}
		session.setMemberInfo(jsonObject.toString());
	}

	/**
	 * Merges into the existing map; every element must carry updateTime, or the whole call throws
	 * before anything is saved.
	 */
	private void updateMemberInfo(SessionData session, JSONArray jsonValues) throws Exception {
		JSONObject jsonObject = new JSONObject(session.getMemberInfo());
		for (int i = 0; i < jsonValues.length(); i++) {
			jsonObject.put(jsonValues.getJSONObject(i).getString("userID"),
					jsonValues.getJSONObject(i).getLong("updateTime"));
		}
		session.setMemberInfo(jsonObject.toString());
	}

	private void deleteMemberInfo(SessionData session, JSONObject jsonValue) throws Exception {
		JSONObject jsonObject = new JSONObject(session.getMemberInfo());
		jsonObject.remove(jsonValue.getString("userID"));
		session.setMemberInfo(jsonObject.toString());
	}

	/**
	 * Elements are bare IDs; removing an ID that is not in the map has no effect.
	 */
	private void deleteMemberInfo(SessionData session, JSONArray jsonValues) throws Exception {
		JSONObject jsonObject = new JSONObject(session.getMemberInfo());
		for (int i = 0; i < jsonValues.length(); i++) {
			jsonObject.remove(jsonValues.get(i).toString());
		}
		session.setMemberInfo(jsonObject.toString());
	}

	/**
	 * Compares the trimmed userID with the session's client ID. On a match, it stores
	 * privateHphone (false when absent) and returns -2; otherwise it returns -1.
	 */
	private int clientCheck(Context context, JSONObject jsonValue) {
		SessionData session = new SessionData(context);
		String clientID = session.getClientID();
		String userID = jsonValue.optString("userID", "");
		int resultCode = -1;
		if (clientID.equals(userID.trim())) {
			boolean phonePrivate = jsonValue.optBoolean("privateHphone", false);
			session.setClientPrivateHphone(phonePrivate);
			resultCode = -2;
		}
		return resultCode;
	}

}
