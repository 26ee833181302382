/*
 * Sends one profile change as a multipart POST to the company URL plus "/_app/user/modification".
 * mType chooses which field comes from the execute params, and the other fields are refilled from
 * stored ClientData and SessionData so the request carries the whole profile. A waiting dialog is
 * shown in onPreExecute and dismissed in onPostExecute. On "S" the local member row is updated,
 * the callback is called and a profile broadcast is sent; on "F" a ProcessError is built from the
 * "EC" code.
 */
package norvefen.profile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.util.Log;

import norvefen.common.BroadCast;
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.error.ProcessError;
import norvefen.util.DebugLog;
import norvefen.util.DialogUtil;
import norvefen.util.ServerConnector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class profileUpdateAsync extends AsyncTask<Object, String, String> {

	/**
	 * Type codes for the task; ProfileFragment also passes them to ProfileChangeActivity as the
	 * "type" extra.
	 */
	public static final int PICTURE = 0, MESSAGE = 1, PHONE_NUM = 2,
			OFFICE_NUM = 3, EMAIL = 4, IMAGEREMOVAL = 5;
	private Context mContext;
	private SessionData mSession;
	private int mType;
	private int mErrorCode;

	public static ProgressDialog downloadProgress;

	private ProfileCallback mCallback;

	/**
	 * profilePicUpdate is called after PICTURE or IMAGEREMOVAL succeeds and profileUpdate after
	 * any other type, both with -1.
	 */
	public interface ProfileCallback {
		public void profileUpdate(int event);

		public void profilePicUpdate(int event);
	}

	private Dialog mDialog;

	public profileUpdateAsync(Context context, ProfileCallback listener,
			int type) {
		this.mContext = context;
		this.mSession = new SessionData(context);
		this.mType = type;
		this.mCallback = listener;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		mDialog = DialogUtil.watingDailog(mContext, "업로드 중입니다...");
		mDialog.show();
	}

	@Override
	protected String doInBackground(Object... params) {
		JSONObject jsonResult = null;
		// Stays "F" unless the server response supplies another value.
		String result = "F";
		mErrorCode = 0;
		ClientData mData = new ClientData(mContext);
		List<Object> values = new ArrayList<Object>();
		String url = mSession.getCompanyURL() + "/_app/user/modification";
		// params[0] is the new value for the chosen field; the picture types pass null here.
		String changeData = (String) params[0];
		String filePath;
		String tel2;
		String tel3;
		boolean isPrivate = false;

		try {
			ServerConnector.addParameter(values, "cID", mSession.getCompanyID());
			ServerConnector.addParameter(values, "token", mSession.getToken());
			// Each case adds its new value, then the stored values of every other field; the field
			// being replaced is left out so the key is not sent twice, and PHONE_NUM sends its own
			// privateHphone.
			switch (mType) {
			case PICTURE:
				filePath = (String) params[1];
				ServerConnector.addFile(values, "image", new File(filePath));

				setMessage(mData, values);
				setOfficeNum(mData, values);
				setMobileNum(mData, values);
				setPrivate(mSession, values);
				setEmail(mData, values);
				break;
			case IMAGEREMOVAL:
				ServerConnector.addParameter(values, "imageRemoval", "true");
				
				setMessage(mData, values);
				setOfficeNum(mData, values);
				setMobileNum(mData, values);
				setPrivate(mSession, values);
				setEmail(mData, values);
				break;
				
			case MESSAGE:
				ServerConnector.addParameter(values, "message", changeData);
				setOfficeNum(mData, values);
				setMobileNum(mData, values);
				setPrivate(mSession, values);
				setEmail(mData, values);
				break;

			case PHONE_NUM:
				tel2 = (String) params[1];
				tel3 = (String) params[2];
				// params[3] must be a Boolean or the cast throws.
				isPrivate = (Boolean) params[3];
				ServerConnector.addParameter(values, "hphone1", changeData);
				ServerConnector.addParameter(values, "hphone2", tel2);
				ServerConnector.addParameter(values, "hphone3", tel3);
				ServerConnector.addParameter(values, "privateHphone",
						String.valueOf(isPrivate));

				setMessage(mData, values);
				setOfficeNum(mData, values);
				setEmail(mData, values);

				// The stored number joins the three parts, e.g. "010", "1234" and "5678" become
				// "01012345678".
				changeData += tel2 + tel3;
				break;

			case OFFICE_NUM:
				tel2 = (String) params[1];
				tel3 = (String) params[2];

				ServerConnector.addParameter(values, "tel1", changeData);
				ServerConnector.addParameter(values, "tel2", tel2);
				ServerConnector.addParameter(values, "tel3", tel3);

				setMessage(mData, values);
				setMobileNum(mData, values);
				setPrivate(mSession, values);
				setEmail(mData, values);
				// Same joining as the mobile case, stored later in the c_num column.
				changeData += tel2 + tel3;
				break;

			case EMAIL:
				ServerConnector.addParameter(values, "email", changeData);
				setMessage(mData, values);
				setOfficeNum(mData, values);
				setMobileNum(mData, values);
				setPrivate(mSession, values);
				break;
			}
		} catch (Exception e) {
		}
		try {
			String jsonString = ServerConnector.sendMultipart(url, values);
			DebugLog.d(getClass(), "result = " + jsonString);
			jsonResult = new JSONObject(jsonString);
			// optString returns "" when "result" is missing, which matches neither "S" nor "F", so
			// onPostExecute then only closes the dialog.
			result = jsonResult.optString("result");

		} catch (Exception e) {
			result = "F";
		}
		// Picture types change nothing in the local database; PHONE_NUM uses the overload that
		// also saves the private flag.
		if (result.equals("S")) {
			switch (mType) {
			case PICTURE:
			case IMAGEREMOVAL:
				
				break;

			case PHONE_NUM:
				updateMember(mContext, changeData, isPrivate);
				break;

			default:
				updateMember(mContext, mType, changeData);
				break;
			}

		} else if (result.equals("F")) {
			// no response object when the request itself failed
			if (jsonResult != null) {
				// When the request or parsing failed, jsonResult is null and the error code stays
				// 0.
				mErrorCode = jsonResult.optInt("EC");
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}

		if (result.equals("S")) {
			switch (mType) {
			case PICTURE:
				mCallback.profilePicUpdate(-1);
				break;
			case IMAGEREMOVAL:
				mCallback.profilePicUpdate(-1);
				break;
				
			default:
				mCallback.profileUpdate(-1);
				break;
			}
			// Sent after the callback, on every successful type.
			BroadCast.sendMyProfileUpdate(mContext);
		} else if (result.equals("F")) {
			new ProcessError(mContext, mErrorCode, "");
		}
	}

	/**
	 * Writes one column of this user's member row, chosen by type: status for MESSAGE, c_num for
	 * OFFICE_NUM, email for EMAIL; any other type leaves values empty.
	 */
	private void updateMember(Context mContext, int type, String changeData) {

		String where = "m_id='"
				+ mSession.getClientID() + "'";
		ContentValues values = new ContentValues();
		switch (type) {
		case MESSAGE:
			values.put("status", changeData);
			break;

		case OFFICE_NUM:
			values.put("c_num", changeData);
			break;

		case EMAIL:
			values.put("email", changeData);
			break;
		}
		try {
			DatabaseManager.update(mContext,
					"member", where, values);
		} catch (Exception e) {
			Log.e("profileUpdateAsync", "updateError = " + mType);
		}
	}

	/**
	 * Stores the joined mobile number in m_num and saves the private flag in the session.
	 */
	private void updateMember(Context mContext, String changeData,
			boolean isPrivate) {

		String where = "m_id='"
				+ mSession.getClientID() + "'";
		ContentValues values = new ContentValues();
		values.put("m_num", changeData);
		mSession.setClientPrivateHphone(isPrivate);
		try {
			DatabaseManager.update(mContext,
					"member", where, values);
		} catch (Exception e) {
			Log.e("profileUpdateAsync", "updateError = " + mType);
		}
	}

	public void setMessage(ClientData mMyData, List<Object> values)
			throws Exception {
		if (mMyData.getStatusMessage() != null
				&& !mMyData.getStatusMessage().equals("")) {
			// Newlines become <br />, and Html.fromHtml turns them back into line breaks while
			// decoding entities, e.g. "a &amp; b" becomes "a & b".
			String ans = mMyData.getStatusMessage().replace("\n", "<br />");
			String result = Html.fromHtml(ans).toString();
			ServerConnector.addParameter(values, "message", result);
		}
	}

	public void setOfficeNum(ClientData mMyData, List<Object> values)
			throws Exception {
		if (mMyData.getOfficePhone() != null
				&& !mMyData.getOfficePhone().equals("")) {
			// Assumes the formatted number has three dash-separated groups, e.g. "02-1234-5678"
			// gives tel1 "02", tel2 "1234" and tel3 "5678"; fewer groups throw, and the exception
			// reaches the catch in doInBackground.
			String officeFullNum = PhoneNumberUtils.formatNumber(mMyData
					.getOfficePhone());
			String pnum1 = officeFullNum.split("-")[0];
			String pnum2 = officeFullNum.split("-")[1];
			String pnum3 = officeFullNum.split("-")[2];

			ServerConnector.addParameter(values, "tel1", pnum1);
			ServerConnector.addParameter(values, "tel2", pnum2);
			ServerConnector.addParameter(values, "tel3", pnum3);
		}
	}

	public void setMobileNum(ClientData mMyData, List<Object> values)
			throws Exception {
		if (mMyData.getMobilePhone() != null
				&& !mMyData.getMobilePhone().equals("")) {
			// Same splitting as setOfficeNum, sent as hphone1 to hphone3.
			String officeFullNum = PhoneNumberUtils.formatNumber(mMyData
					.getMobilePhone());
			String pnum1 = officeFullNum.split("-")[0];
			String pnum2 = officeFullNum.split("-")[1];
			String pnum3 = officeFullNum.split("-")[2];

			ServerConnector.addParameter(values, "hphone1", pnum1);
			ServerConnector.addParameter(values, "hphone2", pnum2);
			ServerConnector.addParameter(values, "hphone3", pnum3);
		}
	}

	public void setPrivate(SessionData mSession, List<Object> values)
			throws Exception {
		// Sends "true" or "false" from the flag stored in the session.
		ServerConnector.addParameter(values, "privateHphone",
				String.valueOf(mSession.isClientPrivateHphone()));
	}

	public void setEmail(ClientData mMyData, List<Object> values)
			throws Exception {
		// Skipped when the stored address is null or empty.
		if (mMyData.geteMail() != null && !mMyData.geteMail().equals("")) {
			ServerConnector.addParameter(values, "email", mMyData.geteMail());
		}
	}
}
