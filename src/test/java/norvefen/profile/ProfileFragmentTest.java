/*
 * Robolectric tests of the profile screen against the in-process test server. open signs in,
 * reaches the profile through the drawer menu and waits until ProfileFragment fills main_content.
 * Each edit goes through change, which taps a row, checks the "type" extra and builds
 * ProfileChangeActivity from the captured intent; save then taps the save button and waits until
 * that activity finishes. Assertions read the server's Store user record, the fragment's labels
 * and the local session data, so a change has to reach all three. The photo and logout tests
 * follow the same pattern through dialogs and activity results.
 */
package norvefen.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import nffice.server.Server;
import nffice.server.Store;
import norvefen.data.SessionData;
import norvefen.fellow.SignedIn;
import norvefen.main.MainActivity;
import norvefen.util.cropper.CropperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import net.norvefen.nffice.R;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

	/**
	 * The server returned by sign-in; its store holds the user record the assertions check.
	 */
	private Server server;
	private MainActivity main;
	private ProfileFragment profile;

	private void open() {
		server = SignedIn.as("minsu");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SignedIn.fromMenu(main, R.id.ll_menu_profile);
		SignedIn.waitUntil("profile", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ProfileFragment;
			}
		});
		profile = (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	/**
	 * Reads a label from the fragment's own view, so it shows what the profile displays after a
	 * save.
	 */
	private String shown(int id) {
		return ((TextView) profile.getView().findViewById(id)).getText().toString();
	}

	/** Taps a profile row, opens the edit screen it asks for, lets edit fill it and saves. */
	private ProfileChangeActivity change(int row, int type) {
		profile.getView().findViewById(row).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		// The edit screen picks its form from this extra; the default of -1 makes a missing extra
		// fail the check.
		assertEquals(type, i.getIntExtra("type", -1));
		return Robolectric.buildActivity(ProfileChangeActivity.class, i).setup().get();
	}

	private void save(final ProfileChangeActivity edit) {
		edit.findViewById(R.id.bt_save).performClick();
		// The edit activity finishes only once the save has gone through, so waiting on
		// isFinishing covers the server round trip.
		SignedIn.waitUntil("saved", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return edit.isFinishing();
			}
		});
		// After the edit screen finishes, the profile refreshes its labels in posted work, which
		// gets 100 ms here.
		SignedIn.settle(100);
	}

	@Test
	public void statusMobileAndEmailChangesReachTheServerAndTheProfile() {
		open();
		// The live record in the server store; its fields change in place as requests arrive, so
		// it can be read again after each save.
		Store.User me = server.store().user(SignedIn.COMPANY, "minsu");

		ProfileChangeActivity edit = change(R.id.rl_msg, profileUpdateAsync.MESSAGE);
		((EditText) edit.findViewById(R.id.et_text)).setText("출장 중");
		save(edit);
		assertEquals("출장 중", me.status);
		assertEquals("출장 중", shown(R.id.tv_message));
		// Only the status was sent, yet the seeded email must stay as it was.
		assertEquals("minsu@workplace.example", me.email); // fields left out stay

		edit = change(R.id.rl_mobile_num, profileUpdateAsync.PHONE_NUM);
		// The form opens prefilled with the stored number split into parts, "1111" being the
		// seeded middle part.
		assertEquals("1111", ((EditText) edit.findViewById(R.id.et_num2)).getText().toString());
		((EditText) edit.findViewById(R.id.et_num2)).setText("2222");
		((EditText) edit.findViewById(R.id.et_num3)).setText("3333");
		((CheckBox) edit.findViewById(R.id.cb_private)).setChecked(true);
		save(edit);
		// The three parts are joined without separators: "010" + "2222" + "3333".
		assertEquals("01022223333", me.hphone);
		assertTrue(me.privateHphone);
		// The label may show the number with dashes, so they are removed before comparing.
		assertTrue(shown(R.id.tv_mobile_num).replace("-", "").equals("01022223333"));

		// turning the private flag off is kept too
		edit = change(R.id.rl_mobile_num, profileUpdateAsync.PHONE_NUM);
		assertTrue(((CheckBox) edit.findViewById(R.id.cb_private)).isChecked());
		((CheckBox) edit.findViewById(R.id.cb_private)).setChecked(false);
		save(edit);
		assertFalse(me.privateHphone);
		// The cleared flag has to reach the local session as well as the server.
		assertFalse(new SessionData(main).isClientPrivateHphone());

		edit = change(R.id.rl_email, profileUpdateAsync.EMAIL);
		((EditText) edit.findViewById(R.id.et_text)).setText("minsu.lee@example.org");
		save(edit);
		assertEquals("minsu.lee@example.org", me.email);
		assertEquals("minsu.lee@example.org", shown(R.id.tv_email));
		// The phone number saved earlier survives the later email change.
		assertEquals("01022223333", me.hphone);
	}

	@Test
	public void aRefusedChangeShowsTheErrorAndKeepsTheOldValue() {
		open();
		ProfileChangeActivity edit = change(R.id.rl_email, profileUpdateAsync.EMAIL);
		((EditText) edit.findViewById(R.id.et_text)).setText("not an address");
		edit.findViewById(R.id.bt_save).performClick();
		SignedIn.waitUntil("error shown", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertFalse(edit.isFinishing());
		// Both the server record and the local ClientData keep the seeded email.
		assertEquals("minsu@workplace.example", server.store().user(SignedIn.COMPANY, "minsu").email);
		assertEquals("minsu@workplace.example", new ClientData(main).geteMail());
	}

	@Test
	public void aCroppedAlbumPhotoIsUploadedAndCanBeRemoved() throws Exception {
		open();
		final Store.User me = server.store().user(SignedIn.COMPANY, "minsu");
		profile.getView().findViewById(R.id.iv_profile).performClick();
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// Position 0 of the photo menu starts an album pick; the content URI handed back leads on
		// to the cropper.
		menu.performItemClick(null, 0, 0); // 사진앨범
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals(CropperActivity.class.getName(), crop.getComponent().getClassName());
		// The cropper is told it crops a profile photo, and its result carries the cropped image's
		// file path in the "path" extra.
		assertEquals(CropperActivity.Crop_Type_Profile, crop.getIntExtra("c_type", 0));
		File photo = File.createTempFile("crop", ".jpg");
		// Bytes starting with a JPEG start-of-image marker followed by filler, written to a temp
		// file whose path is returned as the crop result.
		byte[] jpeg = { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 1, 2, 3, 4 };
		Files.write(photo.toPath(), jpeg);
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
		SignedIn.waitUntil("uploaded", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return me.extra.get("profile") != null;
			}
		});
		// The upload stores the file's exact bytes under the "profile" key of the user's extra
		// map.
		assertArrayEquals(jpeg, (byte[]) me.extra.get("profile"));

		profile.getView().findViewById(R.id.iv_profile).performClick();
		menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// Position 2 removes the photo, which clears the "profile" key on the server.
		menu.performItemClick(null, 2, 2); // 프로필 삭제
		SignedIn.waitUntil("removed", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return me.extra.get("profile") == null;
			}
		});
		assertNull(me.extra.get("profile"));
	}

	@Test
	public void theLogoutRowSignsOutForGood() {
		open();
		profile.getView().findViewById(R.id.rl_logout).performClick();
		// Confirming the logout dialog clears the login and join flags, starts IntroActivity and
		// stops ConnectionService.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		SignedIn.settle(0);
		assertFalse(new SessionData(main).isLogin()); // read by IntroActivity in this same process
		assertFalse(new SessionData(main).isJoin());
		assertEquals(norvefen.intro.IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(norvefen.service.ConnectionService.class.getName(),
				shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
