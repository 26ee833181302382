/*
 * The screen's state follows one question: does SettingManager hold a passcode. setContent asks it
 * after every change and sets the checkbox and the look of the change row. Both rows share
 * onClick, and the only difference is that the lock row removes an existing code instead of
 * opening the dialog.
 */
package norvefen.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import norvefen.test.seol.SettingManager;
import norvefen.test.seol.BaseFragmentActivity;
import norvefen.views.ViewUtil;

import net.norvefen.nffice.R;

/**
 * Passcode settings: the lock row turns the passcode on (asking for a new code twice) or off
 * (removing it), the change row sets a new code while one is set. The code is kept by
 * SettingManager.
 */
public class LockSettingActivity extends BaseFragmentActivity implements View.OnClickListener {

	private SettingManager mSetting;
	private CheckBox cbLock;
	private View llChange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_locksetting);
		ViewUtil.setActionBar(getSupportActionBar(), this);
		getSupportActionBar().setTitle("보안 설정");
		mSetting = new SettingManager(this);
		cbLock = (CheckBox) findViewById(R.id.cb_lock_onoff);
		llChange = findViewById(R.id.ll_lock_change);
		findViewById(R.id.ll_lock_onoff).setOnClickListener(this);
		llChange.setOnClickListener(this);
		setContent();
	}

	private void setContent() {
		boolean on = mSetting.isContainPassCode();
		cbLock.setChecked(on);
		llChange.setEnabled(on);
		// While no code is set, the change row is disabled and dimmed to 40%, so it takes no taps
		// until the lock is on.
		llChange.setAlpha(on ? 1f : 0.4f);
	}

	@Override
	public void onClick(View v) {
		// The lock row without a code and the change row both open the same dialog, so turning the
		// lock on and changing the code both end in setPassCode.
		if (v.getId() == R.id.ll_lock_onoff && mSetting.isContainPassCode()) {
			mSetting.removePassCode();
			setContent();
		} else {
			showPassCodeDialog();
		}
	}

	/** Asks for the new 4-digit code twice; a mismatch or a short code changes nothing. */
	private void showPassCodeDialog() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText etCode = new EditText(this);
		final EditText etConfirm = new EditText(this);
		etCode.setHint("새 암호 4자리");
		etConfirm.setHint("암호 확인");
		for (EditText et : new EditText[] { etCode, etConfirm }) {
			// Numeric input with the digits hidden. The length is not limited here; the OK handler
			// checks it.
			et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			layout.addView(et);
		}
		new AlertDialog.Builder(this).setTitle("암호 설정").setView(layout)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String code = etCode.getText().toString();
						// Length is checked first, so a 3-digit code reports the length problem
						// even when both fields match. setContent runs only on success, so the
						// checkbox keeps its state after a rejected entry.
						if (code.length() != 4) {
							Toast.makeText(LockSettingActivity.this, "암호 4자리를 입력하세요.", Toast.LENGTH_SHORT).show();
						} else if (!code.equals(etConfirm.getText().toString())) {
							Toast.makeText(LockSettingActivity.this, "암호가 일치하지 않습니다.", Toast.LENGTH_SHORT).show();
						} else {
							mSetting.setPassCode(code);
							setContent();
						}
					}
				}).setNegativeButton("취소", null).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
