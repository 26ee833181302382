/*
 * The type read in onCreate is used again in onClick, so the inputs shown and the values sent
 * always belong to the same field. Initial values come from ClientData, which reads the local
 * member row. The private flag comes from SessionData.
 */
package norvefen.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;

import norvefen.data.SessionData;
import norvefen.test.seol.BaseFragmentActivity;
import norvefen.views.ViewUtil;

import net.norvefen.nffice.R;

/**
 * Edits one field of the own profile, chosen by the int extra "type" (profileUpdateAsync.MESSAGE,
 * PHONE_NUM, OFFICE_NUM or EMAIL): status message and e-mail in one field, phone numbers in three
 * parts (the mobile number with its private flag). Save sends it through profileUpdateAsync,
 * which refreshes the profile; the screen closes when the server took it.
 */
public class ProfileChangeActivity extends BaseFragmentActivity implements
		View.OnClickListener, profileUpdateAsync.ProfileCallback {

	private int mType;
	private EditText etText, etNum1, etNum2, etNum3;
	private CheckBox cbPrivate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_profile_change);
		ViewUtil.setActionBar(getSupportActionBar(), this);
		// Without the extra, the screen edits the status message.
		mType = getIntent().getIntExtra("type", profileUpdateAsync.MESSAGE);

		etText = (EditText) findViewById(R.id.et_text);
		etNum1 = (EditText) findViewById(R.id.et_num1);
		etNum2 = (EditText) findViewById(R.id.et_num2);
		etNum3 = (EditText) findViewById(R.id.et_num3);
		cbPrivate = (CheckBox) findViewById(R.id.cb_private);
		findViewById(R.id.bt_save).setOnClickListener(this);

		ClientData data = new ClientData(this);
		// Both phone types show the three number fields and hide the text field. Only the mobile
		// type shows the private checkbox.
		boolean phone = mType == profileUpdateAsync.PHONE_NUM || mType == profileUpdateAsync.OFFICE_NUM;
		etText.setVisibility(phone ? View.GONE : View.VISIBLE);
		findViewById(R.id.ll_num).setVisibility(phone ? View.VISIBLE : View.GONE);
		cbPrivate.setVisibility(mType == profileUpdateAsync.PHONE_NUM ? View.VISIBLE : View.GONE);
		// A type that matches no case leaves the text field visible, with no title and no text.
		switch (mType) {
		case profileUpdateAsync.MESSAGE:
			getSupportActionBar().setTitle("상태 메시지");
			etText.setText(data.getStatusMessage());
			break;
		case profileUpdateAsync.EMAIL:
			getSupportActionBar().setTitle("이메일");
			etText.setText(data.geteMail());
			break;
		case profileUpdateAsync.PHONE_NUM:
			getSupportActionBar().setTitle("휴대폰 번호");
			setNumber(data.getMobilePhone());
			cbPrivate.setChecked(new SessionData(this).isClientPrivateHphone());
			break;
		case profileUpdateAsync.OFFICE_NUM:
			getSupportActionBar().setTitle("사무실 번호");
			setNumber(data.getOfficePhone());
			break;
		}
	}

	/** Splits a stored number ("010-1234-5678" or "01012345678", "02…" for Seoul) into the fields. */
	private void setNumber(String number) {
		if (number == null) {
			return;
		}
		// A number with exactly two dashes is used as its three parts.
		String[] parts = number.split("-");
		if (parts.length != 3) {
			String n = number.replace("-", "");
			// Example: "0212345678" gives first 2 and last 6, so "02", "1234", "5678".
			// "01012345678" gives "010", "1234", "5678". "0123" gives first 3 and last 3, so
			// "012", "", "3".
			int first = Math.min(n.startsWith("02") ? 2 : 3, n.length());
			int last = Math.max(first, n.length() - 4);
			parts = new String[] { n.substring(0, first), n.substring(first, last), n.substring(last) };
		}
		etNum1.setText(parts[0]);
		etNum2.setText(parts[1]);
		etNum3.setText(parts[2]);
	}

	@Override
	public void onClick(View v) {
		profileUpdateAsync task = new profileUpdateAsync(this, this, mType);
		// All three number fields are read for every type, even when hidden. The text types ignore
		// them.
		String n1 = etNum1.getText().toString().trim();
		String n2 = etNum2.getText().toString().trim();
		String n3 = etNum3.getText().toString().trim();
		switch (mType) {
		case profileUpdateAsync.PHONE_NUM:
			// The mobile type passes a Boolean as the fourth value after the three strings.
			task.execute(n1, n2, n3, cbPrivate.isChecked());
			break;
		case profileUpdateAsync.OFFICE_NUM:
			task.execute(n1, n2, n3);
			break;
		default:
			task.execute(etText.getText().toString().trim());
			break;
		}
	}

	@Override
	public void profileUpdate(int event) {
		// The event code is not checked; any callback closes the screen.
		finish();
	}

	@Override
	public void profilePicUpdate(int event) {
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
