/*
 * Background login task, executed with company ID, user ID and password in that order.
 * onPreExecute shows a waiting dialog. doInBackground posts the credentials with device ID, app
 * version and a has-phone-number flag over HTTPS and parses the JSON reply. On result "S" it
 * stores company, chat and token data into SessionData. onPostExecute dismisses the dialog, calls
 * the callback with -1 on success or with the error code otherwise, and on failure also raises a
 * ProcessError message.
 */
package norvefen.join;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import norvefen.data.SessionData;
import norvefen.error.ProcessError;
import norvefen.util.DebugLog;
import norvefen.util.DialogUtil;
import norvefen.util.HardwareUtil;
import norvefen.util.ServerConnector;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로그인 액션 클래스
 */
public class LoginAsync extends AsyncTask<String, String, String> {
	private Context mContext;
	private SessionData mSession;
	private ProgressDialog mDialog;
	private LoginCallback mCallback;
	private String mDialogMsg;
	/**
	 * Written on the background thread and read in onPostExecute; it stays 0 when the reply has no
	 * EC or cannot be parsed.
	 */
	private int mErroCode;

	/**
	 * 회사 정보 저장 API
	 *
	 * @param session
	 *            SessionData
	 * @param companyName
	 *            회사명
	 * @param companyID
	 *            회사 아이디
	 * @param clientID
	 *            클라이언트 아이디
	 * @param urlHttps
	 *            회사별 URL https
	 * @param urlHttp
	 *            회사별 URL http
	 * @param chatServer
	 *            채팅 서버 주소
	 * @param chatPort
	 *            채팅 포트
	 * @param token
	 *            사용자 토큰
	 * @param certificate
	 *            사용자 인증 키
	 */
	public void insertCompanyInfo(SessionData session, String companyName,
			String companyID, String clientID, String urlHttps,
			String urlHttp, String chatServer, String chatPort, String token,
			String certificate) {
		// Each value goes straight to its SessionData setter with no checks, so empty strings from
		// the server are stored as they are.
		session.setCompanyName(companyName);
		session.setCompanyID(companyID);
		session.setClientID(clientID);
		session.setCompanyURL(urlHttps);
		session.setCompanyHttp(urlHttp);
		session.setChatServer(chatServer);
		session.setChatPort(chatPort);
		session.setToken(token);
		session.setCertificate(certificate);
	}

	public LoginAsync(Context context, LoginCallback callback) {
		mContext = context;
		mCallback = callback;
		mSession = new SessionData(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		mDialogMsg = "인증 중입니다...";

		// Created and shown on the UI thread here, then dismissed in onPostExecute whatever the
		// result.
		mDialog = DialogUtil.watingDailog(mContext, mDialogMsg);

		mDialog.show();
	}

	/**
	 * loginResult receives -1 on success, otherwise the server's EC value or 0.
	 */
	public interface LoginCallback {
		public void loginResult(int errorCode);
	}

	@Override
	protected String doInBackground(String... params) {
		HashMap<String, Object> values = new HashMap<String, Object>();

		JSONObject jsonResult = null;

		String result = "F";
		String companyID = params[0];
		String userID = params[1];
		String password = params[2];

		String deviceID = HardwareUtil.deviceID(mContext);
		String version = HardwareUtil.appVersionInfo(mContext);
		String phoneNum = HardwareUtil.phonenum(mContext);
		// The flag is sent as the string "true" or "false", depending only on whether a phone
		// number could be read.
		boolean phone = true;

		if (phoneNum == null) {
			phone = false;
		}

		mErroCode = 0;

		values.put("cID", companyID);
		values.put("userID", userID);
		values.put("password", password);
		values.put("deviceID", deviceID);
		values.put("version", version);
		values.put("hasNumber", String.valueOf(phone));
		String url = "https://www.app-host.example/_app/login";
		String response = ServerConnector
				.httpsRequest(url, values);

		// the response carries the token and certificate, so only the url is logged
		DebugLog.d(getClass(), "url = " + url);

		try {
			jsonResult = new JSONObject(response);

			// A reply without "result" counts as failure "F". A reply that is not JSON lands in
			// the catch, also giving "F" with error code 0.
			result = jsonResult.optString("result", "F");

			if (result.equals("F")) {
				mErroCode = jsonResult.optInt("EC", 0);
			}

		} catch (JSONException e) {
			result = "F";
		}

		// Success needs all seven keys. getString throws if any is missing, which turns the result
		// into "F" while the error code stays 0, even though some setters may already have run.
		if (result.equals("S")) {

			try {
				String companyName = jsonResult.getString("cName");
				String editUrlHttps = jsonResult.getString("uriHttps");
				String urlHttp = jsonResult.getString("uriHttp");
				String chatServer = jsonResult.getString("CS");
				String chatPort = jsonResult.getString("CP");
				String token = jsonResult.getString("token");
				String certificate = jsonResult.getString("certificate");

				insertCompanyInfo(mSession, companyName, companyID, userID,
						editUrlHttps, urlHttp, chatServer, chatPort, token,
						certificate);
			} catch (Exception e) {
				result = "F";
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mDialog.dismiss();

		if (result.equals("S")) {
			mCallback.loginResult(-1);
		} else {
			// The callback is notified before the error dialog is created. Code 30003 gets a
			// mismatch message, and every other failure gets a generic authentication-failed
			// message.
			mCallback.loginResult(mErroCode);

			if (mErroCode == 30003) {
				new ProcessError(mContext, mErroCode, "정보가 일치하지 않습니다.\n다시 확인하여주시기 바랍니다.");
			} else {
				new ProcessError(mContext, mErroCode, "인증을 실패 하였습니다.");
			}
		}
	}
}
