/*
 * A Robolectric test of LockSettingActivity's passcode flow: tapping a row opens a two-field
 * dialog, enter fills and confirms it, and SettingManager is read afterwards to check what was
 * stored. The change row stays disabled until a passcode exists.
 */
package norvefen.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import norvefen.fellow.SignedIn;
import norvefen.test.seol.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.norvefen.nffice.R;

@RunWith(RobolectricTestRunner.class)
public class LockSettingActivityTest {

	private void enter(String code, String again) {
		// Always the most recent dialog, so each enter call must come right after the click that
		// opened it.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup fields = (ViewGroup) shadowOf(d).getView();
		((EditText) fields.getChildAt(0)).setText(code);
		((EditText) fields.getChildAt(1)).setText(again);
		// Confirming posts work; the short settle lets it run before the test reads the stored
		// passcode.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SignedIn.settle(10);
	}

	@Test
	public void passcodeIsSetChangedAndTurnedOff() {
		LockSettingActivity a = Robolectric.buildActivity(LockSettingActivity.class).setup().get();
		SettingManager setting = new SettingManager(a);
		CheckBox lock = (CheckBox) a.findViewById(R.id.cb_lock_onoff);
		assertFalse(a.findViewById(R.id.ll_lock_change).isEnabled());

		a.findViewById(R.id.ll_lock_onoff).performClick();
		// Mismatched entries only show a toast and store nothing.
		enter("1234", "1235");
		assertEquals("암호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(setting.isContainPassCode());

		a.findViewById(R.id.ll_lock_onoff).performClick();
		enter("1234", "1234");
		assertEquals("1234", setting.getPassCode());
		assertTrue(lock.isChecked());

		a.findViewById(R.id.ll_lock_change).performClick();
		// A three-digit code is not stored and the earlier passcode stays; four matching digits
		// then replace it.
		enter("567", "567");
		assertEquals("1234", setting.getPassCode());
		a.findViewById(R.id.ll_lock_change).performClick();
		enter("5678", "5678");
		assertEquals("5678", setting.getPassCode());

		// With a passcode set, the on/off row turns it off without a dialog, clearing both the
		// stored code and the checkbox.
		a.findViewById(R.id.ll_lock_onoff).performClick();
		assertFalse(setting.isContainPassCode());
		assertFalse(lock.isChecked());
	}
}
