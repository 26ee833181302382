/*
 * Drives the landing screen under Robolectric, using the app, waitUntil and nextStarted members
 * inherited from ServerTest. The tests cover the pager and dot row sized by the "page" extra, the
 * sign-up button that records join step 1 and opens the first company step, and the forced-logout
 * path that stops ConnectionService and shows a dialog. Each test builds a fresh activity and
 * reads results back from views, stored join data, started intents and shadow records.
 */
package norvefen.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.norvefen.nffice.R;
import norvefen.ServerTest;
import norvefen.join.JoinCStepOneActivity;
import norvefen.join.JoinTempData;
import norvefen.service.ConnectionService;

@RunWith(RobolectricTestRunner.class)
public class ChoiceActivityTest extends ServerTest {

	/** The landing pages and their dots follow the page count; each page shows the server's image. */
	@Test
	public void landingShowsServerPagesWithDots() {
		// The page extra sets the count, and setup() takes the activity through create, start and
		// resume so its views exist before they are looked up.
		ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class,
				new Intent(app, ChoiceActivity.class).putExtra("page", 4)).setup().get();
		ViewPager pager = (ViewPager) choice.findViewById(R.id.choice_pager);
		LinearLayout dots = (LinearLayout) choice.findViewById(R.id.page_mark);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, dots.getChildCount());
		// The image view comes from the pager's last attached child and is kept final so the wait
		// lambda below can read it.
		final ImageView first = (ImageView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.pagerimage);
		// The image is set asynchronously, so the test polls until a bitmap drawable is in place.
		// Only then can its width be compared with the test server's image.
		waitUntil(() -> first.getDrawable() instanceof BitmapDrawable);
		assertEquals(480, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
	}

	/** Sign-up marks join step 1 where the intro reads it back, and opens the first sign-up step. */
	@Test
	public void signUpStartsCompanyStepOne() {
		ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
		choice.findViewById(R.id.b_join).performClick();
		// Robolectric records the intent but does not launch it, so only the target class is
		// checked.
		assertEquals(JoinCStepOneActivity.class.getName(), nextStarted().getComponent().getClassName());
		// A new JoinTempData reads the step back from storage, so this checks that the click saved
		// it.
		assertEquals(1, new JoinTempData(app).getStep());
	}

	/** Opened after a forced logout, the landing stops the service and tells the user why. */
	@Test
	public void forcedLogoutShowsNotice() {
		// The static flag is cleared first, so the check below can only pass if opening the screen
		// sets it.
		ConnectionService.isTokenER = false;
		Robolectric.buildActivity(ChoiceActivity.class,
				new Intent(app, ChoiceActivity.class).putExtra("isLogOut", true)).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("사용자 인증", shadowOf(dialog).getTitle().toString());
		assertTrue(ConnectionService.isTokenER);
		// The stop request is read from the shadow application's record of stopped services.
		assertEquals(ConnectionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
