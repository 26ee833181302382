/*
 * Shows the login screen and starts either sign-up or the install/login process from it. onCreate
 * binds the views, loads a remote intro background and logo over HTTPS (falling back to bundled
 * drawables), resets the session's group-sync marker and sends an analytics hit. A global-layout
 * listener on the root layout hides the logo while the soft keyboard is open. changeLogin checks
 * the three trimmed inputs before handing them to InstallProcess. When the session reports joined
 * but not logged in, onBackPressed needs a second press before BackPressCount calls finishTime to
 * clear the pending state.
 */
package norvefen.join;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gms.analytics.GoogleAnalytics;

import norvefen.data.SessionData;
import norvefen.emoticons.EmojiUtil;
import norvefen.test.seol.imageTest.ImageLoadingListener;
import norvefen.util.BackPressCount;
import norvefen.util.GoogleAnalyticsUtil;
import norvefen.util.ImageUtil;

import java.util.HashMap;
import java.util.Map;

import net.norvefen.nffice.R;

/**
 * 로그인 액티비티 클래스
 */
public class LoginActivity extends SherlockActivity implements
		BackPressCount.BackCallBack {
	/**
	 * Company ID, user ID and password inputs; changeLogin reads them trimmed and puts red error
	 * hints on empty ones.
	 */
	private EditText etCID;
	private EditText etPID;

	private EditText etPPW;
	private boolean mLock;

	/**
	 * Created in onCreate from the application context; onBackPressed reads its join and login
	 * state.
	 */
	private SessionData mSession;

	private ImageView iv_intro;
	private ImageView iv_logo;
	private ImageView iv_close;

	/**
	 * True from the first back press until BackPressCount calls finishTime; while true, the next
	 * back press closes the screen.
	 */
	private boolean isTwoClickBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is set, so this must
		// precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_login);

		mSession = new SessionData(getApplicationContext());
		ViewInit();

		setIntroBG();
		setIntroLOGO();
		isTwoClickBack = false;

		// Resets the stored group-sync marker to 0 every time this screen is created.
		mSession.setGroupSyncLastOne(0);

		GoogleAnalyticsUtil.sendGoogleAnalytics(this,
				this.getClass().getSimpleName());
	}

	/**
	 * Returns the default display's height in pixels, taken from the y of the size Point.
	 */
	public int getSize() {
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		int screenHeight = size.y;
		return screenHeight;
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

	public void ViewInit() {
		etCID = (EditText) findViewById(R.id.et_c_id);
		etPID = (EditText) findViewById(R.id.et_p_id);
		etPPW = (EditText) findViewById(R.id.et_p_pw);
		iv_intro = (ImageView) findViewById(R.id.iv_intro);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		iv_close = (ImageView) findViewById(R.id.iv_close);

		RelativeLayout rl_main = (RelativeLayout) findViewById(R.id.rl_main);

		checkKeyboardHeight(rl_main);

		EmojiUtil.setKeyboardHeight(getApplicationContext(), rl_main);

		TextView tv_sign = (TextView) findViewById(R.id.tv_sign);
		tv_sign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores join step 1 before opening the first company sign-up step, then closes
				// the login screen so back does not return here.
				JoinTempData data = new JoinTempData(LoginActivity.this);
				data.setStep(1);
				Intent intent = new Intent(getApplicationContext(),
						JoinCStepOneActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				finish();
			}
		});

		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);

			}
		});
	}

	public void checkKeyboardHeight(final View parentLayout) {
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						Rect r = new Rect();
						parentLayout.getWindowVisibleDisplayFrame(r);

						int screenHeight = parentLayout.getRootView()
								.getHeight();

						// r.bottom is the position above soft keypad or device
						// button.
						// if keypad is shown, the r.bottom is smaller than that
						// before.
						int keypadHeight = screenHeight - r.bottom;

						// The keypad height is the root view height minus the visible frame's
						// bottom. With a 1920 px root and a frame bottom of 1100, the gap of 820
						// hides the logo. A gap of 100 or less, such as a navigation bar or 0,
						// counts as no keyboard and shows the logo.
						if (keypadHeight > 100) {
							iv_logo.setVisibility(View.GONE);
						} else {
							iv_logo.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	/**
	 * Requests page "101" from the intro image endpoint. The ImageView is hidden in all three
	 * callbacks, because the image is used as the window background instead: the downloaded bitmap
	 * on success, or the bundled intro_bg on failure.
	 */
	public void setIntroBG() {
		Map<String, Object> Bg_Params = new HashMap<String, Object>();
		Bg_Params.put("page", "101");

		ImageUtil.setHttpsImage(this,
				"https://www.app-host.example//_app/img/intro",
				iv_intro, Bg_Params, "nffice_intro_bg",
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(View view) {
						((ImageView) view).setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(View view) {

						((ImageView) view).setVisibility(View.GONE);
						getWindow().setBackgroundDrawableResource(
								R.drawable.intro_bg);
					}

					@Override
					public void onLoadingComplete(View view, Bitmap loadedImage) {
						((ImageView) view).setVisibility(View.GONE);
						BitmapDrawable ob = new BitmapDrawable(getResources(),
								loadedImage);
						getWindow().setBackgroundDrawable(ob);
					}
				});
	}

	/**
	 * Requests page "100". The logo is hidden while it loads, then shown with the downloaded
	 * bitmap, or with the bundled intro_logo if loading fails.
	 */
	public void setIntroLOGO() {
		Map<String, Object> Logo_Params = new HashMap<String, Object>();
		Logo_Params.put("page", "100");

		ImageUtil
				.setHttpsImage(this, "https://www.app-host.example//_app/img/intro",
						iv_logo, Logo_Params,
						"nffice_intro_logo", new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(View view) {
								((ImageView) view).setVisibility(View.GONE);
							}

							@Override
							public void onLoadingFailed(View view) {
								((ImageView) view).setVisibility(View.VISIBLE);
								((ImageView) view)
										.setImageResource(R.drawable.intro_logo);
							}

							@Override
							public void onLoadingComplete(View view,
									Bitmap loadedImage) {
								((ImageView) view).setVisibility(View.VISIBLE);
								((ImageView) view).setImageBitmap(loadedImage);
							}
						});
	}

	/**
	 * Closes this screen without further action.
	 */
	public void changeChoice(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		// The two-press exit applies only to a joined session that is not logged in. Every other
		// state closes the screen at once with a fade.
		if (mSession.isJoin()) {
			if (!mSession.isLogin()) {
				if (!isTwoClickBack) {
					Toast toast = Toast
							.makeText(
									getApplicationContext(),
									"'뒤로'버튼을 한번더 클릭 하시면 하시면 종료됩니다.",
									Toast.LENGTH_SHORT);
					toast.show();
					BackPressCount tmpObj = new BackPressCount(this);
					tmpObj.start();
					// This branch runs only when the flag is false, so the toggle always sets it
					// to true until finishTime clears it.
					isTwoClickBack = isTwoClickBack ? false : true;
				} else {
					super.onBackPressed();
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
			} else {
				super.onBackPressed();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		} else {
			super.onBackPressed();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}

	}

	public void changeLogin(View v) {
		String companyID = etCID.getText().toString().trim();
		String userID = etPID.getText().toString().trim();
		String password = etPPW.getText().toString().trim();

		boolean isError = false;

		if (companyID.equals("") || companyID == null) {
			etCID.setHint("회사 아이디를 입력해 주세요.");
			// ARGB colour with a low alpha of 0x44, giving a faint red hint that marks the field
			// as missing.
			etCID.setHintTextColor(0x44FF0000);
			isError = true;
		}
		if (userID.equals("") || userID == null) {
			etPID.setHint("사용자 아이디를 입력해 주세요.");
			etPID.setHintTextColor(0x44FF0000);
			isError = true;
		}
		if (password.equals("") || password == null) {
			etPPW.setHint("비밀번호를 입력해 주세요.");
			etPPW.setHintTextColor(0x44FF0000);
			isError = true;
		}

		// Runs only when none of the three fields was empty. The InstallProcess instance is not
		// kept, so the constructor must drive the whole process.
		if (!isError) {
			new InstallProcess(this, companyID, userID, password);
		}
	}

	@Override
	public void finishTime() {
		isTwoClickBack = false;
	}

}
