package norvefen.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import net.norvefen.nffice.R;
import norvefen.ServerTest;
import norvefen.data.SessionData;
import norvefen.join.JoinCStepTwoActivity;
import norvefen.join.JoinPActivity;
import norvefen.join.JoinTempData;
import norvefen.join.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest extends ServerTest {

	private Intent started;

	/** Starts the launcher screen and waits until it opens another screen. */
	private IntroActivity startIntro() {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		waitUntil(() -> (started = nextStarted()) != null);
		return intro;
	}

	/** The launcher screen shows its layout and the logo that the server sends (page 100). */
	@Test
	public void firstScreenShowsServerLogo() {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		final ImageView logo = (ImageView) intro.findViewById(R.id.iv_logo);
		assertNotNull(intro.findViewById(R.id.iv_intro));
		waitUntil(() -> logo.getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, logo.getVisibility());
		assertEquals(240, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
	}

	/** A new user goes to the landing screen with the page count the server gives. */
	@Test
	public void newUserGoesToLandingWithServerPageCount() {
		IntroActivity intro = startIntro();
		assertEquals(ChoiceActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(4, started.getIntExtra("page", 0));
		assertTrue(intro.isFinishing());
	}

	@Test
	public void joinedUserGoesToLogin() {
		new SessionData(app).setJoin(true);
		startIntro();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
	}

	/** A phone number with an invitation opens the personal sign-up at step 4, over the landing. */
	@Test
	public void invitedPhoneGoesToPersonalSignUp() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01099990001");
		startIntro();
		assertEquals(JoinPActivity.class.getName(), started.getComponent().getClassName());
		assertNotNull(nextStarted()); // the landing below it (the app reuses one Intent object for both)
		JoinTempData join = new JoinTempData(app);
		assertEquals(4, join.getStep());
		assertEquals("workplace", join.getCompanyID());
	}

	/** An unfinished company sign-up resumes at its step while the join token is under 24 h old. */
	@Test
	public void unfinishedJoinResumesAtItsStep() {
		JoinTempData join = new JoinTempData(app);
		join.setStep(2);
		join.setToken("t");
		join.setTokenTime(System.currentTimeMillis());
		startIntro();
		assertEquals(JoinCStepTwoActivity.class.getName(), started.getComponent().getClassName());
		assertNotNull(nextStarted()); // the landing below it (the app reuses one Intent object for both)
	}

	@Test
	public void expiredJoinStartsOver() {
		JoinTempData join = new JoinTempData(app);
		join.setStep(3);
		join.setToken("t");
		join.setTokenTime(System.currentTimeMillis() - 25 * 3600 * 1000L);
		startIntro();
		assertEquals(ChoiceActivity.class.getName(), started.getComponent().getClassName());
		assertNull(nextStarted());
		assertEquals(0, new JoinTempData(app).getStep());
	}

	/** A version under the server's minimum gets the force-update dialog and goes nowhere. */
	@Test
	@SuppressWarnings("unchecked")
	public void oldVersionMustUpdate() {
		((Map<String, Object>) server.store().extra.get("app")).put("minimumVersion", "2.0");
		Robolectric.buildActivity(IntroActivity.class).setup();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("버전 확인", shadowOf(dialog).getTitle().toString());
		assertNull(nextStarted());
	}

	/** Offline, the intro asks the user to check the network and closes on OK. */
	@Test
	public void offlineAsksToCheckNetwork() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("네트워크 상태를 확인해주세요.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> intro.isFinishing());
	}
}
