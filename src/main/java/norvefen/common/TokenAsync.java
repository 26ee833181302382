/*
 * Requests a fresh token in the background by posting the stored company ID, client ID and
 * certificate to the token path, saves the returned token into session storage on success, and
 * reports the outcome back on the UI thread. An optional waiting dialog is shown in onPreExecute
 * and dismissed in onPostExecute. The callback receives -1 when the server answers result "S",
 * otherwise the EC value from the response, which is 0 when EC is absent or the reply cannot be
 * parsed.
 */
package norvefen.common;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import norvefen.data.NetData;
import norvefen.data.SessionData;
import norvefen.util.DebugLog;
import norvefen.util.DialogUtil;
import norvefen.util.ServerConnector;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenAsync extends AsyncTask<Void, Void, String> {

	private SessionData mSession;
	private Context mContext;
	private Dialog mDialog;
	private boolean mIsDialog;
	private TokenCallback mCallback;
	private int mErroCode;

	public interface TokenCallback {
		public void tokenResult(int errorCode);
	}

	public TokenAsync(Context context, TokenCallback callback, boolean isDialog) {

		mSession = new SessionData(context);
		mContext = context;
		mCallback = callback;
		mIsDialog = isDialog;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mIsDialog) {
			mDialog = DialogUtil.watingDailog(mContext, "준비 중입니다.");
			mDialog.show();
		}

	}

	@Override
	protected String doInBackground(Void... params) {

		HashMap<String, Object> tokenValue = new HashMap<>();
		JSONObject tokenJson = null;
		String result = "F";
		mErroCode = 0;

		String comID = mSession.getCompanyID();
		String clientID = mSession.getClientID();
		String certificate = mSession.getCertificate();

		tokenValue.put("cID", comID);
		tokenValue.put("userID", clientID);
		tokenValue.put("certificate", certificate);

		try {
			String returnJson = ServerConnector.httpsRequest(
					NetData.SERVER_URL + NetData.DOMAIN_LOGIN_SECOND, tokenValue);

			tokenJson = new JSONObject(returnJson);// 결과 값을 셋팅합니다.

			DebugLog.d(TokenAsync.class, "token result =" + tokenJson.optString("result", "F"));
			result = tokenJson.optString("result", "F");

			if (result.equals("F")) {
				// Only a failed result carries an error code; an absent or non-numeric EC leaves
				// it at 0.
				mErroCode = tokenJson.optInt("EC", 0);
			}
		} catch (JSONException e) {
			result = "F";
		}

		if (result.equals("S")) {

			// Reached only with a parsed response, since "S" can only come from tokenJson; a
			// missing token field gives an empty string.
			final String token = tokenJson.optString("token");

			mSession.setToken(token);
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {

		super.onPostExecute(result);
		// mDialog exists only when mIsDialog was true in onPreExecute, so the same flag guards the
		// dismissal.
		if (mIsDialog) {
			mDialog.dismiss();
		}

		// -1 means success, otherwise the server error code
		if (result.equals("S")) {
			mCallback.tokenResult(-1);
		} else {

			mCallback.tokenResult(mErroCode);
		}
	}

}
