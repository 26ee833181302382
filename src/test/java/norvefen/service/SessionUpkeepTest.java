/*
 * Robolectric tests of how ConnectionService keeps a session alive: token renewal by alarm, a
 * retry after a refused renewal, logout on a token error, and a restart after an app update. Each
 * test writes a session the way login would through loggedIn, creates the service through a
 * ServiceController, and waits with the inherited waitUntil for the results to appear. The @After
 * method stops the service's loop even when a test fails before its own destroy call.
 */
package norvefen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import nffice.server.Store;
import norvefen.ServerTest;
import norvefen.chat.ChatTestSupport;
import norvefen.data.SessionData;
import norvefen.database.DatabaseManager;
import norvefen.database.QueryData;

@RunWith(RobolectricTestRunner.class)
public class SessionUpkeepTest extends ServerTest {

	/**
	 * The controller is kept for destroy, and get gives the service instance to the after hook.
	 */
	private ServiceController<ConnectionService> service;

	/** The service's connection loop would outlive the test. */
	@After
	public void stopService() throws Exception {
		if (service != null)
			ChatTestSupport.stopService(service.get());
	}

	/** A session as the login stores it, for a seeded user. */
	private SessionData loggedIn() {
		// Gives the seeded user a fresh token on the server, so the session starts with a value
		// the server accepts.
		Store.User u = server.store().user("workplace", "minsu");
		u.token = Store.newToken();
		SessionData session = new SessionData(app);
		session.setCompanyID("workplace");
		session.setClientID("minsu");
		session.setCompanyURL("https://www.workplace.example");
		session.setToken(u.token);
		// The certificate is what renewal sends; the tests that need a refusal overwrite it
		// afterwards.
		session.setCertificate(u.certificate);
		session.setJoin(true);
		session.setLogin(true);
		return session;
	}

	/** The token alarm makes the running service renew the session token with the certificate. */
	@Test
	public void alarmRenewsToken() {
		final SessionData session = loggedIn();
		final String old = session.getToken();
		service = Robolectric.buildService(ConnectionService.class).create();
		// The receiver reaches the running service; the test waits until the stored token differs
		// from the old one and then checks it equals the server's new token.
		new TokenAlarmService().onReceive(app, new Intent(app, TokenAlarmService.class));
		waitUntil(() -> !old.equals(new SessionData(app).getToken()));
		assertEquals(server.store().user("workplace", "minsu").token, new SessionData(app).getToken());
		service.destroy();
	}

	/** A refused renewal arms the retry alarm 30 minutes ahead. */
	@Test
	public void refusedRenewalRetriesLater() {
		loggedIn().setCertificate("not-the-certificate");
		service = Robolectric.buildService(ConnectionService.class).create();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager alarms = shadowOf(am);
		// Counted first, so the wait ends when the retry alarm has been added.
		int before = alarms.getScheduledAlarms().size();
		long now = System.currentTimeMillis();
		new TokenAlarmService().onReceive(app, new Intent(app, TokenAlarmService.class));
		waitUntil(() -> alarms.getScheduledAlarms().size() > before);
		boolean retry = false;
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			long in = a.getTriggerAtMs() - now;
			// Any alarm 29 to 31 minutes out counts as the retry, leaving slack around the
			// 1,800,000 ms of 30 minutes for time spent between reading now and scheduling.
			retry |= in >= 29 * 60 * 1000L && in <= 31 * 60 * 1000L;
		}
		assertTrue(retry);
		service.destroy();
	}

	/** Main's token check refused by the server logs the user out: session wiped, landing with the notice. */
	@Test
	public void tokenErrorLogsOut() {
		loggedIn().setCertificate("not-the-certificate");
		service = Robolectric.buildService(ConnectionService.class).create();
		norvefen.main.MainActivity main = Robolectric.buildActivity(norvefen.main.MainActivity.class).setup().get();
		// Drains the activities main started during setup, so the next one seen is where logout
		// leads.
		while (nextStarted() != null) {
		}
		// A cursor held open across logout; the test later checks the wiped database still opens
		// and closes cleanly around it.
		Cursor held = DatabaseManager.openCursor(app, QueryData.searchRoomNew()); // a list still open
		app.sendBroadcast(new Intent("norvefen.logout")); // what main sends when its token check fails
		final Intent[] choice = new Intent[1];
		// The lambda stores the started intent in a one-element array, because a lambda cannot
		// assign a local variable.
		waitUntil(() -> (choice[0] = nextStarted()) != null);
		assertEquals(norvefen.intro.ChoiceActivity.class.getName(), choice[0].getComponent().getClassName());
		assertTrue(choice[0].getBooleanExtra("isLogOut", false));
		assertTrue(main.isFinishing());
		// The stored token ends up blank; trim makes a whitespace-only value count as blank too.
		assertEquals("", new SessionData(app).getToken().trim());
		DatabaseManager.closeCursor(DatabaseManager.openCursor(app, QueryData.searchRoomNew())); // the next screen's
		DatabaseManager.closeCursor(held);
		Cursor fresh = DatabaseManager.openCursor(app, QueryData.searchRoomNew());
		// After the wipe there are no unread rooms left.
		assertEquals(0, fresh.getCount());
		DatabaseManager.closeCursor(fresh);
		service.destroy();
	}

	/** While the service runs, an update of the app restarts it for a logged-in user. */
	@Test
	public void appUpdateRestartsService() {
		loggedIn();
		service = Robolectric.buildService(ConnectionService.class).create();
		// Drains the services started during create, so the one read after the broadcast is the
		// restart.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		// A package-replaced broadcast for this app's own package, as an app update sends.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, android.net.Uri.parse("package:" + app.getPackageName())));
		waitUntil(() -> true);
		Intent restarted = shadowOf(app).getNextStartedService();
		assertEquals(ConnectionService.class.getName(), restarted.getComponent().getClassName());
		service.destroy();
	}
}
