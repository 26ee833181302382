/*
 * Drives the attendance map screen under Robolectric. Each test signs the admin in with GPS
 * allowed and opens the map with three site coordinate pairs in the extras. Simulated fixes are
 * then fed through the shadow LocationManager. The tests check which site the first fix selects,
 * what the done menu item does before and after a fix, picking a site by hand, and the screen
 * ending itself when the GPS provider is switched off.
 */
package norvefen.absent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.util.function.BooleanSupplier;

import norvefen.absent2.Attendance;
import norvefen.data.SessionData;
import norvefen.fellow.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import net.norvefen.nffice.R;

@RunWith(RobolectricTestRunner.class)
public class AbsentMapActivityTest {

	/**
	 * Set by open(), so that fix() and done() reach the activity the current test built.
	 */
	private AbsentMapActivity map;

	private AbsentMapActivity open() {
		Attendance.signIn("admin", "09:00", "18:00");
		Attendance.allowGps(true);
		// Sites 1 and 2 carry real coordinates, and site 3 is sent as "0","0". The first test
		// expects site 3's button to stay hidden.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AbsentMapActivity.class)
				.putExtra("mylat1", "37.5665").putExtra("mylon1", "126.9780")
				.putExtra("mylat2", "37.4979").putExtra("mylon2", "127.0276")
				.putExtra("mylat3", "0").putExtra("mylon3", "0");
		// setup() takes the activity through create, start and resume, so the map's own
		// initialisation is already queued when the settle below runs.
		map = Robolectric.buildActivity(AbsentMapActivity.class, i).setup().get();
		SignedIn.settle(1100); // the map initialises, then tracking starts a second later
		return map;
	}

	private void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(20);
		l.setTime(System.currentTimeMillis());
		// The fix goes to listeners registered with the shadow LocationManager, so fix() must
		// follow open(), whose settle lets tracking start.
		shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		SignedIn.settle(10);
	}

	private void done() {
		// The built menu item has id 90, which the activity's onOptionsItemSelected handles as
		// done; the title is only the item's label.
		map.onOptionsItemSelected(new ActionMenuItem(map, 0, 90, 0, 0, "완료"));
	}

	@Test
	public void firstFixPicksTheNearestSiteAndDoneReturnsThePosition() {
		open();
		assertEquals(View.VISIBLE, map.findViewById(R.id.iv_com2).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.iv_com3).getVisibility());
		// With no position known yet, done shows this alert instead of finishing the screen.
		done(); // no fix yet
		assertEquals("현재 위치를 갱신중입니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		fix(37.4985, 127.0270); // about 90 m from site 2
		// The nearest site's name goes to tv_subgroup and its button is selected. Site 2 is about
		// 90 m away, while site 1 is roughly 9 km away.
		assertEquals("근무지위치2", ((TextView) map.findViewById(R.id.tv_subgroup)).getText().toString());
		assertTrue(map.findViewById(R.id.iv_com2).isSelected());
		// The address row is awaited rather than asserted at once, because it becomes visible
		// later than the site selection.
		SignedIn.waitUntil("address", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return map.findViewById(R.id.ll_address).getVisibility() == View.VISIBLE;
			}
		});

		// Once a fix is known, done finishes with RESULT_OK. It returns the latitude as a double
		// extra and stores it in SessionData as the string "37.4985".
		done();
		assertTrue(map.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		assertEquals(37.4985, shadowOf(map).getResultIntent().getDoubleExtra("Latitude", 0), 1e-9);
		assertEquals("37.4985", new SessionData(map).getLastLat());
	}

	@Test
	public void aFixFarFromEverySiteSelectsNoneAndSiteButtonsStillShowTheirSite() {
		open();
		// Busan is hundreds of kilometres from both sites, so no site is selected and the site
		// name stays empty.
		fix(35.1796, 129.0756);
		assertEquals("", ((TextView) map.findViewById(R.id.tv_subgroup)).getText().toString());
		assertTrue(!map.findViewById(R.id.iv_com1).isSelected() && !map.findViewById(R.id.iv_com2).isSelected());
		// Tapping a site button selects that site by hand, even though the fix is far from it.
		map.findViewById(R.id.iv_com1).performClick();
		assertEquals("근무지위치1", ((TextView) map.findViewById(R.id.tv_subgroup)).getText().toString());
		assertTrue(map.findViewById(R.id.iv_com1).isSelected());
	}

	@Test
	public void gpsSwitchedOffEndsTheScreenWithResult10() {
		open();
		// Switching the GPS provider off while the screen is up makes it finish with result code
		// 10, not RESULT_OK.
		Attendance.allowGps(false);
		SignedIn.settle(10);
		assertTrue(map.isFinishing());
		assertEquals(10, shadowOf(map).getResultCode());
	}
}
