/*
 * Collects a new member's ID, password, name and email on the sign-up screen, checks whether the
 * ID is available while the user types, and submits the account to the server. Shared join
 * progress comes from JoinTempData: step 4 turns on the live ID check and selects the invitation
 * sign-up endpoint, any other step sends the stored token to the company sign-up endpoint, and the
 * make-company flag shows the step bar. Network work runs in AsyncTasks started from a Timer or a
 * click, and every change to the check icon and progress spinner goes through the handler h.
 */
package norvefen.join;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import norvefen.error.ProcessError;
import norvefen.util.DebugLog;
import norvefen.util.DialogUtil;
import norvefen.util.GoogleAnalyticsUtil;
import norvefen.util.HardwareUtil;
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

/**
 * Handles clicks on the terms and privacy links itself; the submit button, ID field, confirmation
 * field and email spinner get their own listeners in initView.
 */
public class JoinPActivity extends JoinBaseActivity implements View.OnClickListener {

	public static final String INTENT_KEY_TYPE = "type";
	public static final int TYPE_INVITATION = 0;
	public static final int TYPE_MAKE_COMPANY = 1;

	private ImageView iv_check;
	private ProgressBar pro;
	/**
	 * Holds the latest debounce timer made by the ID watcher, so onDestroy can cancel a check
	 * still waiting to run when the screen closes.
	 */
	private Timer idCheckTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_join_p_info);

		initView();
		GoogleAnalyticsUtil.sendGoogleAnalytics(this, this.getClass().getSimpleName());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Report the activity start to Analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stop the analytics tracking
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		if (idCheckTimer != null) idCheckTimer.cancel();
		super.onDestroy();
	}
	
	public void initView() {
		iv_check = (ImageView)findViewById(R.id.iv_check);
		pro = (ProgressBar)findViewById(R.id.pro);
		
		LinearLayout rl_step = (LinearLayout)findViewById(R.id.rl_step);
		// JoinTempData reads SharedPreferences on every getter call, so getStep() in the watcher
		// sees the step stored at the time of each edit, not when the view was built.
		final JoinTempData data = new JoinTempData(getApplicationContext());
		if (!data.isMakeCompany()) rl_step.setVisibility(View.GONE);
		
		final EditText idEdit = (EditText)findViewById(R.id.et_p_id);
		idEdit.setFilters(new InputFilter[] { filterAlphaDot });
		idEdit.addTextChangedListener(new TextWatcher() {
			
			// An AsyncTask can execute only once, so a finished or running validator is replaced
			// before the next check, while one still pending is reused.
			private ValidateUserAsyncTask validator = new ValidateUserAsyncTask();
			// Assigning idCheckTimer here too keeps the field pointing at the same Timer the
			// watcher later cancels and replaces.
			private Timer timer = idCheckTimer = new Timer();

			private final long DELAY = 500; // 0.5초
			private String tempMsg = "";
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(final Editable s) {
				final String value = s.toString();
				// The live ID check runs only in the invitation flow (step 4); in any other step
				// typing leaves the icon untouched.
				if (data.getStep() == 4) {
					// tempMsg holds the text of the last handled event, so this check skips events
					// where the text has not changed.
					if (!tempMsg.equals(value)) {
						tempMsg = value;
						// Empty text, like text of one or two characters, cancels any scheduled
						// check and hides both icon and spinner (message 3).
						if (value.length() == 0) {
							timer.cancel();
							h.sendEmptyMessage(3);
						} else {
							if (value.length() >= 3) { // 3글자 이상일때만 체크
								timer.cancel();
								// A cancelled java.util.Timer cannot schedule again, so each
								// accepted edit discards the old timer and makes a new one; only
								// the last edit within DELAY reaches the server. Example: typing
								// "abcd" quickly schedules a check for "abc", cancels it on "d",
								// and checks only "abcd" 500 ms later.
								timer = idCheckTimer = new Timer();
								timer.schedule(new TimerTask() {
									
									@Override
									public void run() {
										// Runs on the timer thread. A running check for older text
										// is cancelled, so AsyncTask calls onCancelled instead of
										// onPostExecute and no stale result is painted.
										if (AsyncTask.Status.RUNNING == validator.getStatus()) {
											validator.cancel(true);
											validator = new ValidateUserAsyncTask();
										} else if (AsyncTask.Status.FINISHED == validator.getStatus()) {
											validator = new ValidateUserAsyncTask();
										}
										
										// Calling execute() from the timer thread makes
										// onPreExecute run there as well, which is why
										// ValidateUserAsyncTask changes views only by posting to
										// h.
										validator.execute(new String[] { value });
									}
								}, DELAY);
								
							} else { // 3글자 미만일때는 이미지를 가린다.
								timer.cancel();
								h.sendEmptyMessage(3);
							}
						}
					} else {
						tempMsg = value;
					}
				}
			}
		});
		
		final EditText pwEdit = (EditText)findViewById(R.id.et_p_pw);
		final EditText pwCheckEdit = (EditText)findViewById(R.id.et_p_pw_check);
		// Only warns when the confirmation field loses focus with a different value; it does not
		// block submission, and checkValidate compares the two again.
		pwCheckEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// (포커스를 잃었을 때 && 두개의 text 내용이 같지 않을 때) 체크
				if (!hasFocus &&
						!pwEdit.getText().toString().equals(pwCheckEdit.getText().toString()))
					showToast("비밀번호가 일치하지 않습니다.");
			}
		});

		final EditText nameEdit = (EditText)findViewById(R.id.et_p_name);

		final EditText emailEdit = (EditText)findViewById(R.id.et_p_email);

		final LinearLayout editGroup = (LinearLayout)findViewById(R.id.email_edit_group);
		final EditText emailLastEdit = (EditText)findViewById(R.id.et_email_edit);
		final Spinner spinner = (Spinner)findViewById(R.id.sp_email);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.email_array, R.layout.spinner_test_two);
		adapter.setDropDownViewResource(R.layout.spinner_test);
		spinner.setAdapter(adapter);
		// The custom-domain field starts hidden; choosing the "직접입력" item swaps it in for the
		// spinner, and any other item swaps the spinner back.
		editGroup.setVisibility(View.GONE);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (parent.getItemAtPosition(position).toString().equals("직접입력")) {
					editGroup.setVisibility(View.VISIBLE);

					spinner.setVisibility(View.GONE);
				} else {
					editGroup.setVisibility(View.GONE);
					spinner.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		final CheckBox termsCheck = (CheckBox)findViewById(R.id.cb_terms);

		final Button finish = (Button)findViewById(R.id.b_login);
		finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String emailVaule = emailEdit.getText().toString();
				if (emailLastEdit.getText().toString().equals("")) {
					String emailLast = spinner.getSelectedItem().toString();
					emailVaule += emailLast;
				} else {
					String emailLast = "@"+emailLastEdit.getText().toString();
					emailVaule += emailLast;
				}

				// ID and name are trimmed, but the password is sent exactly as typed.
				String id = idEdit.getText().toString().trim();
				String pw = pwEdit.getText().toString();
				String name = nameEdit.getText().toString().trim();

				// Submission starts only when every check passes; FinishAsync reads id, pw, name
				// and email by index in this order.
				if (checkValidate(id, pw, pwCheckEdit.getText().toString(), name, emailVaule, termsCheck.isChecked()))
					new FinishAsync().execute(new String[] { id, pw, name, emailVaule });
			}
		});

		TextView tvUrl = (TextView)findViewById(R.id.tv_url);
		TextView tvComID = (TextView)findViewById(R.id.tv_com_id);

		// getCompanyID() returns a single space when no company ID is stored, so the label is then
		// blank.
		tvUrl.setText(data.getTempURL()+"/");
		tvComID.setText(data.getCompanyID());

		// 이용약관과 개인정보 취급방침
		TextView tvTerms = (TextView)findViewById(R.id.tv_a);
		TextView tvPrivacy = (TextView)findViewById(R.id.tv_b);

		tvTerms.setText(Html.fromHtml("<u>엔피스이용약관</u>"));
		tvPrivacy.setText(Html.fromHtml("<u>개인정보취급방침</u>"));

		tvTerms.setOnClickListener(this);
		tvPrivacy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Stays 0 (terms) for any view other than the two links, so the terms screen is the
		// fallback.
		int type = 0;

		switch (v.getId()) {

		// 이용약관
		case R.id.tv_a:
			type = 0;
			break;

		// 개인정보취급방침
		case R.id.tv_b:
			type = 1;
			break;

		default:
			break;
		}

		startActivity(new Intent(this, TermsJoinActivity.class)
		.putExtra("type", type));
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so the user sees one toast at a
	 * time; the result is true only when all six pass.
	 */
	private boolean checkValidate(String id, String pw, String pwCheck, String name, String email, boolean termsCheck) {

		boolean result = false;

		if (!ValidateUtil.validateID(id)) {
			showToast("3~20자의 영소문자, 숫자와 마침표(.)만 사용 가능합니다.");
		} else if (!ValidateUtil.validatePassword(pw)) {
			showToast("비밀번호는 최소8자 이상 사용가능합니다.");
		} else if (!pw.equals(pwCheck)) {
			showToast("비밀번호가 일치하지않습니다.");
		} else if (!ValidateUtil.validateLimitedName(name)) {
			showToast("이름은 문자와 숫자 조합으로 1~15자까지 가능합니다. 숫자는 맨 앞에 올 수 없습니다.");
		} else if (!ValidateUtil.validateEmail(email)) {
			showToast("email을 확인해주세요.");
		} else if (!termsCheck) {
			showToast("이용약관에 동의해주셔야 가입이 가능합니다.");
		} else result = true;

		return result;
	}

	// 회원가입 요청
	private class FinishAsync extends AsyncTask<String, Integer, String> {
		/**
		 * Created in onPreExecute, so the step, token and company ID reflect what is stored when
		 * submission starts.
		 */
		JoinTempData mData;
		private Dialog mDialog;
		/**
		 * Kept from doInBackground so onPostExecute can hand company ID, user ID and password to
		 * InstallProcess on success.
		 */
		String mCid, mId, mPw;
		private int mErroCode;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mData = new JoinTempData(getApplicationContext());
			mDialog = DialogUtil.watingDailog(JoinPActivity.this, "Loading...");
			mDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// Stays 0 unless a parsed failure response carries an EC value.
			mErroCode = 0;
			mCid = mData.getCompanyID();
			mId = params[0];
			mPw = params[1];

			String url;
			Map<String, Object> values = new HashMap<String, Object>();

			// Step 4 sends the device phone number to the invitation endpoint; any other step
			// sends the stored token to the company sign-up endpoint.
			if (mData.getStep() == 4) { //초대장을 통해 받은 사람 (초대)
				values.put("hphone", HardwareUtil.phonenum(JoinPActivity.this));
				url = "_app/invitation/signup";
			} else {
				values.put("token", mData.getToken());
				url = "_app/signup/step3/process";
			}
			values.put("userID", mId);
			values.put("password", mPw);
			values.put("userName", params[2]);
			values.put("email", params[3]);

			String response = ServerConnector.httpsRequest("https://www.signup-service.example/"+url, values);
			DebugLog.d(getClass(), "response = " +response+ " / url = " +url);
			String resResult;
			// A missing "result" counts as "F", an "F" response supplies EC (0 if absent), and any
			// exception while parsing also yields "F" with code 0, which reaches the default
			// message.
			try {
				JSONObject resultJson = new JSONObject(response);
				resResult = resultJson.optString("result", "F");

				if (resResult.equals("F")) {
					mErroCode = resultJson.optInt("EC", 0);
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
			// Only an exact "S" counts as success.
			if (result.equals("S")) {
				new InstallProcess(JoinPActivity.this, mCid, mId, mPw);

			} else {// 에러처리
				// Codes 30002, 30102 and 30903 also call homeBtnAction() after showing the error;
				// -3 and any other code only show it.
				switch (mErroCode) {

				case -3:
					new ProcessError(JoinPActivity.this, mErroCode, "네트워크 상태를 확인해주세요.");
					break;

				case 30002:
					new ProcessError(JoinPActivity.this, mErroCode, "가입가능 시간이(24시간)이 지났습니다. 재가입을 하시기 바랍니다.");
					homeBtnAction();
					break;

				case 30102:
					new ProcessError(JoinPActivity.this, mErroCode, "초대를 통한 가입기간이 1주일이 지났습니다. 다시 초대를 통해 가입해주세요.");
					homeBtnAction();
					break;

				case 30903:
					new ProcessError(JoinPActivity.this, mErroCode, "잘못된 접근 방식입니다.");
					homeBtnAction();
					break;

				default:
				new ProcessError(JoinPActivity.this, mErroCode, "서버의 응답이 없습니다. 다시 시도해주세요.");
				break;
				}

			}
		}
	}

	private class ValidateUserAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on whichever thread called execute(), here the timer thread, so the spinner is
			// shown through the handler.
			h.sendEmptyMessage(0);
		}

		@Override
		protected String doInBackground(String... params) {

			Map<String, Object> values = new HashMap<String, Object>();
			values.put("hphone", HardwareUtil.phonenum(JoinPActivity.this));
			values.put("userID", params[0]);

			String response = ServerConnector.httpsRequest("https://www.signup-service.example/_app/signup/check/userID", values);
			String result;
			try {
				JSONObject resultJson = new JSONObject(response);
				result = resultJson.optString("result", "F");
			} catch (JSONException e) {
				result = "F";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Any result other than "S", including an unreadable response, shows the failure icon.
			if (result.equals("S")) { // 중복이 아닌경우
				h.sendEmptyMessage(1);
			} else {
				h.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Built during activity construction on the main thread, so its messages update views on the
	 * UI thread. Codes: 0 shows the spinner, 1 the available icon, 2 the unavailable or failed
	 * icon, 3 hides both.
	 */
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 로딩이미지
				iv_check.setVisibility(View.GONE);
				pro.setVisibility(View.VISIBLE);
				break;
			case 1: // 체크
				iv_check.setVisibility(View.VISIBLE);
				iv_check.setImageResource(R.drawable.sign_check);
				pro.setVisibility(View.GONE);
				break;
			case 2: // 사용 불가 또는 확인 실패
				iv_check.setVisibility(View.VISIBLE);
				iv_check.setImageResource(R.drawable.sign_check_fail);
				pro.setVisibility(View.GONE);
				break;
			case 3: // 아무것도 필요 없는 경우
				iv_check.setVisibility(View.GONE);
				pro.setVisibility(View.GONE);
				break;
			}
		}
	};

	public InputFilter filterAlphaDot = new InputFilter() {
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Matches the whole inserted text: if any character falls outside a-z, 0-9 or '.', the
			// entire insertion is dropped by returning "", while null keeps it. Example: pasting
			// "ab-c" inserts nothing; typing "a" passes.
			Pattern ps = Pattern.compile("^[a-z0-9.]*$");
			if(!ps.matcher(source).matches()){
				showToast("영소문자, 숫자와 마침표(.)만 입력 가능합니다.");
				return "";
			}
			return null;
		}
	};

	private void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}
}
