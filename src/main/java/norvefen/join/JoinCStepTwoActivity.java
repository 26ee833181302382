/*
 * Runs the second step of company sign-up: it verifies the user's phone number by SMS. Sending
 * asks the server to text a code, using the token saved in step one. An SMS broadcast receiver,
 * registered for the activity's whole lifetime, copies the code from the incoming message into the
 * input field. Checking sends the code to the server; on success it saves the returned URI and
 * step 3 in JoinTempData and sets isSuccess. Only then does the next button open the following
 * screen.
 */
package norvefen.join;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import norvefen.util.DebugLog;
import norvefen.util.DialogUtil;
import norvefen.util.GoogleAnalyticsUtil;
import norvefen.util.HardwareUtil;
import norvefen.util.ServerConnector;

import java.util.HashMap;

import net.norvefen.nffice.R;

import org.json.JSONObject;

public class JoinCStepTwoActivity extends JoinBaseActivity {

	private Button bt_send, bt_check, bt_next;
	private EditText et_phonenumber, et_checknumber;
	private TextView tv_check_msg;

	/**
	 * Set true only by a successful code check, and reset to false whenever a new code is
	 * requested.
	 */
	private boolean isSuccess = false;

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired
	 * across the lifecycle.
	 */
	private void regReceiver() {
		registerReceiver(smsReceiver, new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED"));
	}

	private void unRegReceiver() {
		unregisterReceiver(smsReceiver);
	}
	
	/**
	 * 회원가입 2 단계
	 * 
	 * 1단계에서 저장된 토큰값과 입력한 전화번호를 서버로 전송하여 인증 번호를 요청하고,
	 * 받은 인증번호를 서버로 전송하여 확인한다.
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		regReceiver();
		setContentView(R.layout.a_join_c_step_two);
		initView();
		
		GoogleAnalyticsUtil.sendGoogleAnalytics(this, this.getClass().getSimpleName());
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	public void initView() {
		et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
		bt_send = (Button) findViewById(R.id.bt_send);
		et_checknumber = (EditText) findViewById(R.id.et_checknumber);
		bt_check = (Button) findViewById(R.id.bt_check);
		tv_check_msg = (TextView) findViewById(R.id.tv_check_msg);
		bt_next = (Button) findViewById(R.id.bt_next);

		// Pre-fills the field from the device, but the user can still edit it before sending.
		et_phonenumber.setText(HardwareUtil.phonenum(getApplicationContext()));

		et_checknumber.setEnabled(false);
		bt_check.setEnabled(false);
		// The grey text marks the check button as disabled. CertificationAsync turns it white when
		// it enables the button.
		bt_check.setTextColor(Color.parseColor("#bcbcbc"));

		bt_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (et_phonenumber.getText().length() == 0) {
					Toast.makeText(JoinCStepTwoActivity.this,
							"휴대폰 번호를 입력하세요.", Toast.LENGTH_LONG).show();
				} else {
					// Requesting a code again locks the check controls, clears the old code and
					// revokes any earlier success. An old code can then no longer advance the
					// flow.
					bt_send.setText("다시받기");
					et_checknumber.setEnabled(false);
					bt_check.setEnabled(false);
					et_checknumber.setText("");
					bt_check.setTextColor(Color.parseColor("#bcbcbc"));
					isSuccess = false;
					new CertificationAsync().execute(et_phonenumber.getText()
							.toString());
				}
			}
		});

		bt_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (et_checknumber.getText().length() == 0) {
					Toast.makeText(JoinCStepTwoActivity.this,
							"인증번호를 입력하세요.", Toast.LENGTH_LONG).show();
				} else {
					// Sends whatever is in the field, whether it was typed or filled in by the SMS
					// receiver.
					new CertificationTwoAsync().execute(et_checknumber.getText()
							.toString());
				}
			}
		});

		bt_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSuccess) { // 인증을 성공되었을 경우 다음 단계로 넘어가기.

					Intent intent = new Intent(getApplicationContext(),
							JoinPActivity.class);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					finish();

				} else {
					Toast.makeText(JoinCStepTwoActivity.this, "인증을 완료하세요.",
							Toast.LENGTH_LONG).show();

				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegReceiver();
	}

	private BroadcastReceiver smsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			SmsMessage[] msgs = null;
			String str = "";
			if (bundle != null) {
				// A long SMS arrives as several PDUs, so the bodies are joined in order before the
				// code is searched for.
				Object[] pdus = (Object[]) bundle.get("pdus");
				msgs = new SmsMessage[pdus.length];
				for (int i = 0; i < msgs.length; i++) {
					msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					str += msgs[i].getMessageBody().toString();
				}

				// 인증번호 문자가 아니면 무시한다.
				String[] parts = str.trim().split("인증번호 \\[");
				if (parts.length > 1) {
					String number = parts[1].split("\\]")[0];
					et_checknumber.setText(number);
				}
			}
		}
	};

	private class CertificationAsync extends AsyncTask<String, Integer, String> {
		JoinTempData mdata;
		String mPhone;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mdata = new JoinTempData(getApplicationContext());

		}

		@Override
		protected String doInBackground(String... params) {
			mPhone = params[0];

			HashMap<String, Object> values = new HashMap<String, Object>();
			// The token comes from step one. If it is missing, the server decides the outcome and
			// the result is not "S".
			values.put("token", mdata.getToken());
			values.put("hphone", mPhone);

			String resResult = "F";

			// Any exception, including a failed parse of the response, leaves the result at "F",
			// and the user is asked to request a code again.
			try {
				JSONObject resultJson = new JSONObject(
						ServerConnector.httpsRequest(
								"https://www.signup-service.example/_app/signup/step2/sms", values));

				resResult = resultJson.optString("result", "F");
			} catch (Exception e) {

			}
			return resResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("S")) {
				tv_check_msg.setText("! 받으신 인증번호를 입력해 주세요.");
				tv_check_msg.setTextColor(Color.parseColor("#a40000"));
				// The code field and the check button become usable only after the server confirms
				// that it sent the SMS.
				et_checknumber.setEnabled(true);
				bt_check.setEnabled(true);
				bt_check.setTextColor(Color.parseColor("#ffffff"));
			} else {
				Toast.makeText(JoinCStepTwoActivity.this, "다시 인증번호를 요청해 주세요.",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	private class CertificationTwoAsync extends
			AsyncTask<String, Integer, String> {
		JoinTempData mData;
		private Dialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mData = new JoinTempData(getApplicationContext());
			mDialog = DialogUtil.watingDailog(JoinCStepTwoActivity.this, "Loading...");
			mDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put("token", mData.getToken());
			values.put("number", params[0]);
			
			String resResult = "F";

			String response = ServerConnector.httpsRequest("https://www.signup-service.example/_app/signup/step2/process", values);
			DebugLog.d(getClass(), "response = " + response + " / url = https://www.signup-service.example/_app/signup/step2/process");

			try {
				JSONObject resultJson = new JSONObject(response);

				resResult = resultJson.optString("result", "F");

				// On success, the URI and company-creation flag are stored on the background
				// thread before onPostExecute marks the step complete.
				if (resResult.equals("S")) {
					String url = resultJson.optString("uri");
					mData.setTempURL(url);
					mData.setStep(3);
					mData.setMakeCompany(true);
				}

			} catch (Exception e) {
				resResult = "F";
			}

			return resResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			if (result.equals("S")) {
				tv_check_msg.setText("! 문자 인증이 완료되었습니다. 다음 단계를 진행해주세요.");
				tv_check_msg.setTextColor(Color.parseColor("#638c0b"));
				// The step is written as 3 again here, on the UI thread, alongside the isSuccess
				// flag that unlocks the next button.
				mData.setStep(3);
				isSuccess = true;
			} else {
				Toast.makeText(JoinCStepTwoActivity.this, "재인증을 해주세요.",
						Toast.LENGTH_LONG).show();
			}
		}

	}
}
