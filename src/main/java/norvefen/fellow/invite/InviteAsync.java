/*
 * Runs one invitation request off the UI thread and reports back on it. The caller picks the
 * request with params[0]: 0 sends the held invite list for SMS, 1 sends the phone numbers passed
 * in params[1], and 2 sends the held list for email. doInBackground returns a status string.
 * onPostExecute maps that string to a listener callback, an error screen or a network alert. When
 * the dialog flag is set, a spinner dialog is shown before the work and dismissed after it.
 */
package norvefen.fellow.invite;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import norvefen.error.ProcessError;
import norvefen.util.DialogUtil;
import norvefen.util.HardwareUtil;
import norvefen.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class InviteAsync extends AsyncTask<String, String, String> {

	private Context mContext;
	private Dialog mDialog;


	private int mErrorCode;
	private boolean mIsDialog = false;

	private InviteListener mInviteListener;

	/**
	 * Rows of invitees for modes 0 and 2. The two-argument constructor leaves this list empty, so
	 * those modes then answer "fail".
	 */
	private ArrayList<HashMap<String, String>> mInviteList = new ArrayList<HashMap<String,String>>(); 

	/**
	 * Fields picked from a successful reply, handed whole to the listener.
	 */
	private HashMap<String, String> TempMap = new HashMap<String, String>();

	/**
	 * Leaves the listener unset; onPostExecute calls the listener only for the "succece_SMS" and
	 * "succece_EMAIL" results.
	 */
	public InviteAsync(Context c, boolean dialog) { 
		mContext  = c;
		mIsDialog = dialog;
	}

	public InviteAsync(Context c, boolean dialog,  ArrayList<HashMap<String, String>> mInviteList,
			InviteListener sl) { 
		mContext  = c;
		mIsDialog = dialog;
		this.mInviteList    = mInviteList;
		mInviteListener     = sl;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mIsDialog) {
			mDialog = DialogUtil.spinDialog(mContext);
			mDialog.show();
		}
	}

	@Override
	protected String doInBackground(String... params) {

		// Stays empty when a caught exception in mode 1 or an unknown mode cuts the work short, and
		// onPostExecute then matches no branch.
		String str  = "";
		String name = "";
		String number = "";

		String NumUsers = "";

		int mode = 0;

		// 인터넷 연결 확인하기.
		if(!HardwareUtil.networkState(mContext)){
			str = "netErr";
		}else {

			mode = Integer.valueOf(params[0]);

			JSONObject jsonResult = new JSONObject();

			String result;

			switch (mode) {

			// 문자로 보낼때 
			case 0:

				try {

					if(mInviteList.size() != 0){

						NumUsers = StringUtil.ConvertJSONObjectToStringCustom1(mInviteList);

						jsonResult =  InviteUtil.Connector_JSON(mContext, NumUsers, name, number, "", 0);

						result = jsonResult.getString("result");

						if (result.equals("S")) {

							String uri    = jsonResult.optString("uri", "");
							String code   = jsonResult.optString("code", "");
							String failed = jsonResult.optString("failed", "");

							TempMap.put("uri", uri);
							TempMap.put("code", code);
							TempMap.put("failed", failed);

							str = "succece_SMS";

						} else {
							str = "fail";
							// Set only when the reply's result is not "S"; onPostExecute passes it
							// to ProcessError.
							mErrorCode = jsonResult.getInt("EC");
						}

					}else{
						str = "fail";
					}

				} catch (Exception e) {
					e.printStackTrace();
					str = "fail";
				}

				break;
				// 로컬 에서 문자보낼때..!
			case 1 :

				String numArray = params[1];

				try {

					jsonResult =  InviteUtil.Connector_JSON(mContext, numArray, name, number, "", 1);

					// Set whether or not the reply succeeded; onPostExecute takes no action for
					// this result.
					str = "succece_SMS_ok";

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case 2:

				try {

					if(mInviteList.size() != 0){

						NumUsers = StringUtil.ConvertJSONObjectToStringCustom1(mInviteList);

						jsonResult =  InviteUtil.Connector_JSON(mContext, NumUsers, name, number, "", 2 );

						result = jsonResult.getString("result");

						if (result.equals("S")) {

							// The listener turns this value into a list of addresses and matches
							// them against the rows it sent.
							String failed    = jsonResult.optString("failed", "");
							String duplicate = jsonResult.optString("duplicated", "");

							TempMap.put("failed", failed);

							str = "succece_EMAIL";

						} else {
							str = "fail";
							mErrorCode = jsonResult.getInt("EC");
						}

					}else{
						str = "fail";
					}

				} catch (Exception e) {
					e.printStackTrace();
					str = "fail";
				}

				break;


			default:
				break;
			}

		}
		return str;
	}


	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The dialog exists only when the flag was set in onPreExecute, so the same flag guards
		// the dismiss.
		if (mIsDialog) 
			mDialog.dismiss();

		if (result.equals("fail")) {
			new ProcessError(mContext, mErrorCode, ""); 
		} else if(result.equals("succece_SMS_ok")){

		}else if (result.equals("succece_SMS")) {

			mInviteListener.getSMSCode(TempMap);

		}else if (result.equals("succece_EMAIL")){

			mInviteListener.SucceceEmail(TempMap);

		}else if(result.equals("netErr")){
			DialogUtil.AlertDailog(mContext, "네트워크 상태를 확인해주세요.", "확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		} 

	} 

}
