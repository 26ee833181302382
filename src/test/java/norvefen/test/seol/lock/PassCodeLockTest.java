/*
 * Checks that a pass code stored while LockSettingActivity runs is asked for once the activity
 * comes back from the background. A wrong code keeps the content hidden and brings up a fresh
 * dialog. The right code closes the dialog and shows the content again. The enter helper drives
 * each dialog.
 */
package norvefen.test.seol.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import norvefen.profile.LockSettingActivity;
import norvefen.test.seol.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PassCodeLockTest {

	/**
	 * Types into the newest dialog's own view and presses its positive button. Idling the main
	 * looper runs what the button posts (toast, next dialog, visibility change) before the caller
	 * asserts. It returns the dialog typed into, so the caller can check whether that dialog
	 * closed.
	 */
	private AlertDialog enter(String code) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(code);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	@Test
	public void storedCodeIsAskedWhenTheAppComesBack() {
		ActivityController<LockSettingActivity> c = Robolectric.buildActivity(LockSettingActivity.class).setup();
		View content = c.get().findViewById(android.R.id.content);
		// Setup alone asks nothing, so any later dialog comes from the stored code.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		new SettingManager(c.get()).setPassCode("2468");

		// The order pause, stop, then restart, resume is the path on which the check must appear.
		c.pause().stop(); // home key
		c.restart().resume(); // launcher icon
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(asked.isShowing());
		assertEquals(View.INVISIBLE, content.getVisibility());

		enter("1357");
		assertEquals("암호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A wrong code does not reuse the first dialog: a new one is shown.
		assertNotSame(asked, again);
		assertTrue(again.isShowing());
		assertEquals(View.INVISIBLE, content.getVisibility());

		// Only the stored code closes the dialog and makes the content visible.
		assertFalse(enter("2468").isShowing());
		assertEquals(View.VISIBLE, content.getVisibility());
	}
}
