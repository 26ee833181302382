/*
 * Robolectric tests of automatic check-in by beacon. signedInService signs in with a shift that
 * puts now inside the auto window, turns on a shadow Bluetooth LE adapter, drains the activities
 * sign-in started and creates ConnectionService. The static ConnectionService.isBtw flag gates
 * scanning: BeaconAlarmService sets it, setBeaconService starts a scan only while it is set, and a
 * successful check-in clears it. Since the flag is static, both tests set it explicitly before
 * relying on it.
 */
package norvefen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import nffice.server.Bytes;
import nffice.server.Server;
import norvefen.absent2.Attendance;
import norvefen.chat.ChatTestSupport;
import norvefen.data.SessionData;
import norvefen.fellow.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import net.norvefen.nffice.R;

@RunWith(RobolectricTestRunner.class)
public class AutoBeaconCheckInTest {

	/**
	 * The Robolectric application, shared by every SessionData and shadow lookup in these tests.
	 */
	private Application app = RuntimeEnvironment.getApplication();
	private BluetoothAdapter adapter;
	private ConnectionService service;

	/** The service's connection loop would outlive the test. */
	@After
	public void stopTheConnectionLoop() throws Exception {
		if (service != null) {
			ChatTestSupport.stopService(service);
		}
	}

	/** minsu's department has beacons; its shift starts in 10 minutes, so now is inside the auto window. */
	private void signedInService() {
		// A shift starting 10 minutes from now and ending at 23:59.
		Attendance.signIn("minsu", Attendance.inMinutes(10), "23:59");
		// The service scans only once the LE feature is present and the adapter is enabled and in
		// STATE_ON.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		// Empties the started-activity queue so the later wait sees only the check-in card.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// what the sign-in started
		}
		service = Robolectric.buildService(ConnectionService.class).create().get();
	}

	@Test
	public void aBeaconSeenInsideTheWindowChecksInAndShowsTheCard() {
		signedInService();
		SessionData session = new SessionData(app);
		assertTrue(session.getIsAutoGowork());
		assertTrue(session.getBeaconList().contains(Attendance.DEV_BEACON));

		// the daily alarm at the window's start sets the service's flag again
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		boolean daily = false;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// A repeating alarm of 86,400,000 ms (24 h) whose pending intent targets
			// BeaconAlarmService is the daily start of the window.
			daily |= alarm.interval == 86400000L && BeaconAlarmService.class.getName()
					.equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		}
		assertTrue(daily);
		// Cleared first so the next assertion shows that the receiver itself sets the flag.
		ConnectionService.isBtw = false;
		new BeaconAlarmService().onReceive(app, new Intent(app, BeaconAlarmService.class));
		assertTrue(ConnectionService.isBtw);

		service.setBeaconService();
		SignedIn.settle(400);
		SignedIn.waitUntil("scan started", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return !shadowOf(adapter).getLeScanCallbacks().isEmpty();
			}
		});
		// Reports the department's beacon at -70 dBm with an empty scan record; the service then
		// queries the server and starts the card activity.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(Attendance.DEV_BEACON), -70, new byte[0]);
		SignedIn.settle(200);
		SignedIn.waitUntil("card", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		Intent card = shadowOf(app).getNextStartedActivity();
		assertEquals(WakeUpActivity2.class.getName(), card.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		HashMap<String, Object> values = (HashMap<String, Object>) card.getSerializableExtra("values");
		// The card values for a first check-in: an empty flag and the elapsed-days text for day
		// one.
		assertEquals("", values.get("flag"));
		assertEquals("출근 1일째", values.get("elapsedDays"));
		// After a check-in the flag is cleared, so a further sighting in the same window starts
		// nothing.
		assertTrue(!ConnectionService.isBtw);

		WakeUpActivity2 shown = Robolectric.buildActivity(WakeUpActivity2.class, card).setup().get();
		assertTrue(((TextView) shown.findViewById(R.id.tv_gowork_msg)).getText().toString().endsWith("출근하셨습니다."));
	}

	@Test
	public void anAnswerThatIsNotJsonLeavesTheServiceReadyToTryAgain() {
		signedInService();
		// a reply with no body: the task fails without values (no EC)
		Server.shared().route("/empty/_app/query", r -> new Bytes(new byte[0], "application/json"));
		new SessionData(app).setCompanyURL("https://www.workplace.example/empty");
		ConnectionService.isBtw = false;
		service.setBeaconService();
		// With the flag false, setBeaconService registers no scan callback.
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty()); // outside its flag nothing starts
		ConnectionService.isBtw = true;
		service.setBeaconService();
		SignedIn.settle(400);
		// Gives the failing query two seconds of wall-clock time, since no state change marks its
		// end.
		final long until = System.currentTimeMillis() + 2000;
		SignedIn.waitUntil("query failed", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return System.currentTimeMillis() > until;
			}
		});
		// After the failure the flag stays set and no scan is left, so a later call can try again.
		assertTrue(ConnectionService.isBtw);
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}
}
