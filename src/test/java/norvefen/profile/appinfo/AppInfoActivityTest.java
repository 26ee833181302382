/*
 * Robolectric tests of the app info screen and the screens its rows start. tap clicks a row and
 * returns the intent it started, which is then used to build the next activity. The version screen
 * fetches the latest version from the test server, so versionScreen waits until its label shows
 * the expected value before the update button is tried.
 */
package norvefen.profile.appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import nffice.server.Server;
import norvefen.fellow.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.norvefen.nffice.R;

@RunWith(RobolectricTestRunner.class)
public class AppInfoActivityTest {

	private AppInfoActivity info;

	/**
	 * getNextStartedActivity also removes the intent from the shadow's record, so each tap's
	 * intent is read exactly once.
	 */
	private Intent tap(int row) {
		info.findViewById(row).performClick();
		return shadowOf(info).getNextStartedActivity();
	}

	private VersionInfoActivity versionScreen(final String latest) {
		final VersionInfoActivity v = Robolectric.buildActivity(VersionInfoActivity.class, tap(R.id.ll_appversion)).setup().get();
		SignedIn.waitUntil("latest version", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// Matching the full label, "최신 버전 V" plus the server's version, waits for this
				// fetch rather than one from an earlier screen.
				return ((TextView) v.findViewById(R.id.tv_version_server)).getText().toString().equals("최신 버전 V" + latest);
			}
		});
		return v;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void versionScreenComparesWithTheVendorsLatest() {
		Server server = SignedIn.as("minsu");
		info = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
		// The installed version, shown locally without asking the server.
		assertEquals("V1.0.0", ((TextView) info.findViewById(R.id.tv_version)).getText().toString());

		VersionInfoActivity v = versionScreen("1.0.0");
		v.findViewById(R.id.iv_update).performClick();
		// Same version as the server's, so the update button only shows a toast.
		assertEquals("이미 최신버전 입니다.", ShadowToast.getTextOfLatestToast());

		((Map<String, Object>) server.store().extra.get("app")).put("latestVersion", "1.1.0");
		v = versionScreen("1.1.0");
		v.findViewById(R.id.iv_update).performClick();
		assertEquals("https://www.app-vendor.example//resources/files/App-1.1.0.apk",
				shadowOf(v).getNextStartedActivity().getDataString());
	}

	@Test
	public void tappingUpdateBeforeTheVersionArrivedOpensNothing() {
		SignedIn.as("minsu");
		info = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
		// Only create runs, so the version fetch has not filled the screen, and the update button
		// starts nothing.
		VersionInfoActivity v = Robolectric.buildActivity(VersionInfoActivity.class, tap(R.id.ll_appversion)).create().get();
		v.findViewById(R.id.iv_update).performClick();
		assertNull(shadowOf(v).getNextStartedActivity());
	}

	@Test
	public void customerCentreCallsAndMailsAndTheTermsPagesOpen() throws Exception {
		SignedIn.as("minsu");
		info = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
		CustomerCenterActivity centre = Robolectric.buildActivity(CustomerCenterActivity.class, tap(R.id.ll_appcustomercenter)).setup().get();
		centre.findViewById(R.id.ll_tel).performClick();
		assertEquals("tel:070-0000-0000", shadowOf(centre).getNextStartedActivity().getDataString());
		centre.findViewById(R.id.ll_email).performClick();
		assertEquals("mailto:contact@company.example", shadowOf(centre).getNextStartedActivity().getDataString());

		// Rows and page files pair up by index, and each terms screen loads its asset page into
		// the WebView.
		int[] rows = { R.id.ll_apptos, R.id.ll_apppersonally, R.id.ll_opensource };
		String[] pages = { "terms1_20141001.htm", "terms2_20141001.htm", "opensourcelicense_20141219.htm" };
		for (int i = 0; i < rows.length; i++) {
			TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, tap(rows[i])).setup().get();
			String url = shadowOf((WebView) terms.findViewById(R.id.web)).getLastLoadedUrl();
			assertEquals("file:///android_asset/terms/" + pages[i], url);
			// Opening the asset confirms the page file exists in the app's assets, not just that
			// the URL was set.
			terms.getAssets().open("terms/" + pages[i]).close();
		}
	}
}
