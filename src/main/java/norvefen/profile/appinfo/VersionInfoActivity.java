/*
 * Shows the installed app version beside the latest version the server reports, and lets the user
 * open the download for a different version. onCreate runs setInit, which loads session and client
 * values and binds the views, then setContent, which shows the installed version and starts
 * VersionAsyncPro without a spinner. The task's background step stores the server version in the
 * shared field mVersion. Its post step adjusts that value against the installed version and calls
 * setVersionText. The update button then compares the installed version with mVersion to choose
 * between opening the download and showing a toast.
 */
package norvefen.profile.appinfo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import norvefen.data.SessionData;
import norvefen.error.ProcessError;
import norvefen.profile.ClientData;
import norvefen.test.seol.BaseFragmentActivity;
import norvefen.util.DialogUtil;
import norvefen.util.HardwareUtil;
import norvefen.util.ServerConnector;
import norvefen.views.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import net.norvefen.nffice.R;

import org.json.JSONObject;

public class VersionInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

	private SessionData mSession;
	private ClientData mClientData;
	private String mUserID;
	private String mCompanyID;
	/**
	 * Installed version name from HardwareUtil; it is compared with mVersion as a whole string in
	 * onClick and part by part in onPostExecute.
	 */
	private String mCurrent_Version;
	private String mCompanyURL;
	/**
	 * Server-reported version, written only by VersionAsyncPro; it stays null until that task
	 * stores a value.
	 */
	private String mVersion;
	
	private TextView tv_version_current;
	private TextView tv_version_server;
	private ImageView iv_update;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_versioninfo);
		ViewUtil.setActionBar(this.getSupportActionBar(), this);
		getSupportActionBar().setTitle("버전 정보");
		// setInit must run first, because setContent uses the views and the mCurrent_Version it
		// assigns.
		setInit();
		setContent();
	}
	
	public void setInit(){
		mSession = new SessionData(this);
		mClientData = new ClientData(this);
		tv_version_current = (TextView) findViewById(R.id.tv_version_current);
		tv_version_server = (TextView) findViewById(R.id.tv_version_server);
		iv_update = (ImageView) findViewById(R.id.iv_update);
		iv_update.setOnClickListener(this);
		
		mUserID = mClientData.getId();
		mCompanyID = mSession.getCompanyID();
		mCompanyURL = mSession.getCompanyURL();
		
		mCurrent_Version = HardwareUtil.appVersionInfo(this);
	}
	
	public void setContent(){
		tv_version_current.setText("현재 버전 V" + mCurrent_Version);
		
		// Argument 1 selects the only request case in doInBackground; false means no spin dialog
		// is shown or dismissed.
		new VersionAsyncPro(this, false).execute(1);
	}
	
	public void setVersionText(String version_server){
		tv_version_current.setText("현재 버전 V" + mCurrent_Version);
		tv_version_server.setText("최신 버전 V"+version_server);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_update:
				// Plain string comparison: when onPostExecute has replaced an older server version
				// with the installed one, the strings match and only the toast appears.
				if (mVersion == null) {
					break;
				}
				if(!mCurrent_Version.equals(mVersion)){
					Intent marketLaunch = new Intent(Intent.ACTION_VIEW); 
					// The version string is placed into the download file name and opened through
					// ACTION_VIEW, after which this activity closes.
					marketLaunch.setData(Uri.parse("https://www.app-vendor.example//resources/files/App-"+(mVersion)+".apk")); 
					startActivity(marketLaunch); 
					finish();
				}
				else {
					Toast.makeText(this, "이미 최신버전 입니다.", Toast.LENGTH_SHORT).show();
				}
			break;
			default:
				break;
		}
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		// Home finishes the activity but still passes the item on to the superclass.
		return super.onOptionsItemSelected(item);
	}
	
	/** Version Infomation Task */
	public class VersionAsyncPro extends AsyncTask<Integer, String, String> {
		private Context mContext;
		private boolean mIsDialog;
		/**
		 * Code handed to ProcessError on failure; it stays 0 if the failure comes from a missing
		 * field after peerID was already set.
		 */
		private int mErrorCode;
		private Dialog mDialog;
		
		public VersionAsyncPro(Context context, boolean isDialog) {
			mContext = context;
			mIsDialog = isDialog;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mIsDialog){
				mDialog = DialogUtil.spinDialog(mContext);
				mDialog.show();
			}
		}
		@Override
		protected String doInBackground(Integer... params) {
			String peerID = "";

			// Without a network no request is sent, and the result becomes netErr.
			if (!HardwareUtil.networkState(mContext)) {
				peerID = "netErr";
			}
			else {
				 switch (params[0]) {
					case 1:
						try {
							List<Object> values = new ArrayList<Object>();
								ServerConnector.addParameter(values, "cID", mCompanyID);
								ServerConnector.addParameter(values, "userID", mUserID);
								ServerConnector.addParameter(values, "version", mCurrent_Version);
							String serverRes = ServerConnector.sendMultipart("https://www.app-vendor.example/_app/version", values);
							JSONObject jsonResult = new JSONObject(serverRes);
							String result = jsonResult.getString("result");
							if(result.equals("S")){
								String version = jsonResult.getString("version");
								mVersion = version;
								peerID = "succece_versioninfo";
							}else{
								// On a non-S reply the server version is still stored, and EC is
								// read as the error code.
								String version = jsonResult.getString("version");
								mVersion = version;
								peerID = "fail";
								mErrorCode = jsonResult.getInt("EC");
							}
						
						} catch (Exception e) {
							// Only an exception thrown before any outcome was chosen maps to fail
							// with code 1; if it is thrown after peerID became fail, for example
							// because EC is missing, that outcome and the current mErrorCode are
							// kept.
							if (peerID.equals("")) {
								peerID = "fail";
									mErrorCode = 1;
							}
							e.printStackTrace();
						}
					break;
					default:
					break;
				}
			}

			return peerID;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (result.equals("succece_versioninfo")){
				String[] current = null;
				String[] server = null;
				// Both strings are split on dots and compared as ints part by part, and the first
				// unequal part decides, so each part must parse as an int. Example: installed
				// 1.2.10 and server 1.2.9 differ at 10 > 9, so mVersion becomes 1.2.10. Installed
				// 1.3 and server 1.10 stop at 3 < 10 and keep 1.10. Missing parts count as 0, and if
				// all parts are equal, mVersion becomes the installed value.
				current = mCurrent_Version.split("\\.");
				server = mVersion.split("\\.");
				// keep the installed version when it is newer than the server's
				for(int i=0; i<current.length || i<server.length; i++){
					int c = i<current.length ? Integer.parseInt(current[i]) : 0;
					int s = i<server.length ? Integer.parseInt(server[i]) : 0;
					if(c>s || (c==s && i+1>=current.length && i+1>=server.length)){
						mVersion=mCurrent_Version;
						break;
					}
					if(c<s){
						break;
					}
				}
				setVersionText(mVersion);
			}else if (result.equals("netErr")) {
				DialogInterface.OnClickListener adverseListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
				DialogUtil.AlertDailog(mContext, "네트워크 상태를 확인해주세요.", "확인", adverseListener);
			} else if(result.equals("fail")){
				new ProcessError(mContext, mErrorCode, "");
			}
			// Runs after every outcome branch, so a shown spin dialog is closed whatever the
			// result.
			if(mIsDialog){
				if (mDialog != null && mDialog.isShowing()){
					mDialog.dismiss();
				}
			}
		}
	}
	
}
