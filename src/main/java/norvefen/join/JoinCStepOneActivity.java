/*
 * Runs the first step of company sign-up, where the user enters a company ID and company name.
 * While the ID is typed, an input filter rejects characters outside lowercase letters, digits and
 * dots. A timer-debounced background task asks the server whether the ID is available, and reports
 * to the handler, which switches between a spinner, a pass icon and a fail icon. The next-step
 * button validates both fields locally, then posts them to the server. On success it stores the
 * returned token in JoinTempData and opens step two.
 */
package norvefen.join;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import norvefen.emoticons.EmojiUtil;
import norvefen.util.DebugLog;
import norvefen.util.DialogUtil;
import norvefen.util.GoogleAnalyticsUtil;
import norvefen.util.ServerConnector;
import norvefen.util.ValidateUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import net.norvefen.nffice.R;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinCStepOneActivity extends JoinBaseActivity {

	/**
	 * Both fields are looked up in viewInit, so every other method assumes onCreate has run first.
	 */
	private EditText etCName, etCID;
	private ImageView iv_check;
	private ProgressBar pro;
	/**
	 * Always points at the newest debounce timer, so onDestroy can cancel whatever check is still
	 * pending.
	 */
	private Timer idCheckTimer;

	/**
	 * Keys the ID-check indicator on msg.what: 0 means checking, 1 means available, 2 means
	 * rejected, and 3 means idle with both views hidden.
	 */
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				iv_check.setVisibility(View.GONE);
				pro.setVisibility(View.VISIBLE);
				break;
			case 1:
				iv_check.setVisibility(View.VISIBLE);
				iv_check.setImageResource(R.drawable.sign_check);
				pro.setVisibility(View.GONE);
				break;
			case 2:
				iv_check.setVisibility(View.VISIBLE);
				iv_check.setImageResource(R.drawable.sign_check_fail);
				pro.setVisibility(View.GONE);
				break;
			case 3:
				iv_check.setVisibility(View.GONE);
				pro.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * 회원가입 1 단계
	 * 
	 * 회사명과 회사 아이디를 서버로 보내서 유효성 체크를 한다.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_join_c_step_one);

		viewInit();

		GoogleAnalyticsUtil.sendGoogleAnalytics(this, this.getClass()
				.getSimpleName());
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

	@Override
	protected void onDestroy() {
		// Stops a check that was scheduled but has not fired, so it cannot run against a destroyed
		// activity.
		if (idCheckTimer != null) idCheckTimer.cancel();
		super.onDestroy();
	}

	private void viewInit() {
		RelativeLayout rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		EmojiUtil.setKeyboardHeight(getApplicationContext(), rl_main);
		etCName = (EditText) findViewById(R.id.et_c_name);
		iv_check = (ImageView) findViewById(R.id.iv_check);
		pro = (ProgressBar) findViewById(R.id.pro);
		etCID = (EditText) findViewById(R.id.et_c_id);
		// The filter runs before the text changes, so rejected characters never reach the watcher
		// below.
		etCID.setFilters(new InputFilter[] { filterAlphaDot });
		etCID.addTextChangedListener(new TextWatcher() {

			// An AsyncTask can execute only once, so the timer task below swaps in a fresh
			// instance whenever this one is running or finished.
			private ValidateUserAsyncTask validator = new ValidateUserAsyncTask();
			// Assigning to both fields keeps the activity's copy in step with the watcher's own
			// timer.
			private Timer timer = idCheckTimer = new Timer();
			private final long DELAY = 500;
			private String tempMsg = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				final String value = s.toString();

				// tempMsg stays "" unless this else-branch runs, so any non-empty value enters the
				// check path.
				if (tempMsg.equals(value) == false || value.length() == 0) {
					if (value.length() != 0) {
						// Three characters is the shortest ID worth checking, matching the 3–20
						// length in the step's error message.
						if (value.length() >= 3) {
							// A cancelled java.util.Timer cannot schedule again, so each keystroke
							// discards it and builds a new one. Only the last edit in a 500 ms
							// burst gets checked: typing "abcd" quickly sends one request for
							// "abcd".
							timer.cancel();
							timer = idCheckTimer = new java.util.Timer();
							timer.schedule(new TimerTask() {

								@Override
								public void run() {
									if (AsyncTask.Status.RUNNING == validator.getStatus()) {
										// Abandons an in-flight check for an older value so its
										// result cannot overwrite the indicator for the current
										// text.
										validator.cancel(true);
										ValidateUserAsyncTask task = new ValidateUserAsyncTask();
										validator = task;
									} else if (AsyncTask.Status.FINISHED == validator
											.getStatus()) {
										ValidateUserAsyncTask task = new ValidateUserAsyncTask();
										validator = task;
									}
									validator.execute(value);

								}

							}, DELAY);
						} else {
							// Under three characters, any pending check is dropped and the
							// indicator is cleared rather than left showing a stale result.
							timer.cancel();
							h.sendEmptyMessage(3);
						}
					} else {
						timer.cancel();
						h.sendEmptyMessage(3);
					}
				} else {
					tempMsg = value;
				}
			}
		});
		TextView tv_login = (TextView) findViewById(R.id.tv_login);
		tv_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						LoginActivity.class));
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				finish();
			}
		});
	}

	/**
	 * Checks the fields in a fixed order: ID empty, name empty, ID format, name format. It shows
	 * only the first failing message, and contacts the server only when all four pass.
	 */
	public void nextStep(View v) {

		if ((etCID.getText().toString() == null)
				|| (etCID.getText().toString().equals(""))) {
			Toast.makeText(getApplicationContext(), "회사 아이디를 입력해주세요.",
					Toast.LENGTH_LONG).show();
		} else if ((etCName.getText().toString() == null)
				|| (etCName.getText().toString().equals(""))) {
			Toast.makeText(getApplicationContext(), "회사 이름을 입력해주세요.",
					Toast.LENGTH_LONG).show();
		} else {

			if (!ValidateUtil.validateID(etCID.getText().toString())) {
				Toast.makeText(getApplicationContext(),
						"회사 아이디 = 3~20자의 영소문자, 숫자와 마침표(.)만 사용 가능합니다.",
						Toast.LENGTH_LONG).show();
			}

			else if (!ValidateUtil.validateName(etCName.getText().toString())) {
				Toast.makeText(getApplicationContext(),
						"회사 이름 = 문자와 숫자 조합으로 1~20자까지 가능합니다. 특수문자는 \"공백_@#()+.-\" 만 가능합니다.",
						Toast.LENGTH_LONG).show();
			} else {
				// Parameter order matters: CheckStepOne reads params[0] as the ID and params[1] as
				// the name.
				new CheckStepOne().execute(etCID.getText().toString(), etCName
						.getText().toString());
			}
		}
	}

	class CheckStepOne extends AsyncTask<String, Void, String> {

		String cID;
		String cName;
		/**
		 * Created in onPreExecute on the UI thread and then written from doInBackground.
		 */
		JoinTempData mData;

		/**
		 * Stays 0 unless the server answers "F" with an EC value, so a parse failure or an
		 * unexpected result shows "0".
		 */
		private int mErrorCode;

		private Dialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mData = new JoinTempData(getApplicationContext());
			mDialog = DialogUtil
					.watingDailog(JoinCStepOneActivity.this, "Loading...");
			mDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "F"; // 실패하면 기본만 리턴한다.
			mErrorCode = 0;

			Map<String, Object> values = new HashMap<String, Object>();
			cID = params[0];
			cName = params[1];

			values.put("cID", cID);
			values.put("cName", cName);

			String response = ServerConnector.httpsRequest(
					"https://www.signup-service.example/_app/signup/step1/process", values);
			// 응답에 토큰이 들어 있으므로 URL만 남긴다.
			DebugLog.d(getClass(),
					"url = https://www.signup-service.example/_app/signup/step1/process");

			try {
				JSONObject jsonResult = new JSONObject(response);
				result = jsonResult.optString("result", "F");
				// The step-two screen reads the token stored here for its SMS requests. Step 2
				// records where sign-up should resume.
				if (result.equals("S")) {
					mData.setCompanyID(cID);
					mData.setTokenTime(System.currentTimeMillis());
					mData.setToken(jsonResult.getString("token"));
					mData.setStep(2);
				}

				if (result.equals("F")) {
					mErrorCode = jsonResult.optInt("EC", 0);
				}
			} catch (JSONException e) {
				result = "F";
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();

			if (result.equals("S")) {
				Intent intent = new Intent(JoinCStepOneActivity.this,
						JoinCStepTwoActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				finish();
			} else if (mErrorCode == 30900) {
				Toast.makeText(JoinCStepOneActivity.this, "회사ID 중복입니다.",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(JoinCStepOneActivity.this,
						String.valueOf(mErrorCode), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Only reports availability to the handler. It stores nothing, and it does not decide whether
	 * nextStep proceeds.
	 */
	private class ValidateUserAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the thread that called execute, which here is the debounce timer's thread.
			h.sendEmptyMessage(0);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "F"; // 실패하면 기본만 리턴한다.

			Map<String, Object> values = new HashMap<String, Object>();
			values.put("cID", params[0]);

			String response = ServerConnector.httpsRequest(
					"https://www.signup-service.example/_app/signup/check/cID", values);

			try {
				JSONObject jsonResult = new JSONObject(response);
				result = jsonResult.optString("result", "F");
			} catch (JSONException e) {
				result = "F";
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result.equals("S")) {
				h.sendEmptyMessage(1);
			} else {
				h.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Returning "" drops the inserted text and returning null keeps it as typed. Pasting "ab.c" is
	 * accepted, but typing "A" is rejected with a toast. The whole inserted chunk is tested, so
	 * one bad character rejects an entire paste.
	 */
	public InputFilter filterAlphaDot = new InputFilter() {

		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			Pattern ps = Pattern.compile("^[a-z0-9." + "]*$");

			if (!ps.matcher(source).matches()) {
				Toast.makeText(getApplicationContext(),
						"3~20자의 영소문자, 숫자와 마침표(.)만 사용 가능합니다.", Toast.LENGTH_LONG)
						.show();
				return "";
			}
			return null;
		}
	};
}
