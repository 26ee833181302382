/*
 * Runs the SDK against a simulated beacon whose six characteristics live in one in-memory GATT
 * service. Each test connects and signs in, then commits a MultiplePropertyChangeBuilder and
 * checks the characteristic bytes afterwards. A wrapped GATT callback can fail one chosen write,
 * which drives the rollback cases. The SDK's listener callbacks land in a queue, and report()
 * takes them one at a time while it advances the main looper, where the connection is started. The
 * test also serves as the SDK's state provider, and most tests check that the state ends as
 * authenticated.
 */
package com.sysanex.sdk.peripheral;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.sysanex.sdk.central.CentralStateProvider;
import com.sysanex.sdk.central.state.AuthenticatedState;
import com.sysanex.sdk.central.state.CentralState;
import com.sysanex.sdk.central.state.ChangingMultiplePropertyState;
import com.sysanex.sdk.central.task.ConnectTask;
import com.sysanex.sdk.connection.BLEConnection;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Connects BLEConnection through ConnectTask to a beacon played by Robolectric's Bluetooth shadows
 * (the configuration service 0000fff0: TX power fff1 ... password fff6) and commits several changes
 * with MultiplePropertyChangeBuilder, as a caller of the SDK does.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiplePropertyChangeBuilderTest implements CentralStateProvider, OnConnectListener, OnChangeMultiplePropertyListener {

	private final CentralState authenticated = new AuthenticatedState();
	private final CentralState changing = new ChangingMultiplePropertyState();
	/**
	 * Written by the SDK through setCurrentState and read back in the assertions; it starts as
	 * null until the SDK sets it.
	 */
	private volatile CentralState state;
	private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
	private final BluetoothGattService service = new BluetoothGattService(uuid(0), BluetoothGattService.SERVICE_TYPE_PRIMARY);
	/**
	 * Cleared by the first matching write, so the rollback write of the same characteristic
	 * succeeds; for example, with failOnce set to fff3, the major fails once and its restore goes
	 * through.
	 */
	private UUID failOnce; // the beacon answers the next write of this characteristic with a failure
	private String password; // the beacon's password, set on the peripheral; null: the SDK's default

	private static UUID uuid(int n) {
		// uuid(0) gives the service UUID and 1 to 6 the characteristics; n must be a single digit
		// for the pattern to hold.
		return UUID.fromString(String.format("0000fff%d-0000-1000-8000-00805f9b34fb", n));
	}

	private byte[] value(int n) {
		// Null for a characteristic that was never set or written; the rollback test relies on
		// this to show that the minor (fff4) was never sent.
		return service.getCharacteristic(uuid(n)).getValue();
	}

	/** Connects to a beacon with TX power -8 dBm, interval 1000 ms, major 1 and minor 2. */
	private BLEConnection connect() throws Exception {
		// Each test runs on a fresh instance, so the six characteristics are added to an empty
		// service exactly once.
		for (int n = 1; n <= 6; n++) {
			service.addCharacteristic(new BluetoothGattCharacteristic(uuid(n),
					BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
					BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
		}
		service.getCharacteristic(uuid(1)).setValue(new byte[] { -8 });
		// The interval is 1000 ms, stored as two bytes high first (0x03e8), which the assertion
		// below reads back as 1.0.
		service.getCharacteristic(uuid(5)).setValue(new byte[] { 0x03, (byte) 0xe8 });
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:01");
		shadowOf(device).setGattConnectionInterceptor(gatt -> {
			ShadowBluetoothGatt shadow = shadowOf(gatt);
			shadow.addDiscoverableService(service);
			BluetoothGattCallback sdk = shadow.getGattCallback();
			// Forwards every callback to the SDK's own callback unchanged, except that a write to
			// the failOnce characteristic reports GATT_FAILURE instead of its status.
			shadow.setGattCallback(new BluetoothGattCallback() {
				@Override public void onConnectionStateChange(BluetoothGatt g, int status, int newState) { sdk.onConnectionStateChange(g, status, newState); }
				@Override public void onServicesDiscovered(BluetoothGatt g, int status) { sdk.onServicesDiscovered(g, status); }
				@Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int status) { sdk.onCharacteristicRead(g, c, v, status); }
				@Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
					boolean fail = c.getUuid().equals(failOnce);
					failOnce = fail ? null : failOnce;
					sdk.onCharacteristicWrite(g, c, fail ? BluetoothGatt.GATT_FAILURE : status);
				}
			});
			// The connect is posted rather than called, so it runs only when report() idles the
			// main looper.
			new Handler(Looper.getMainLooper()).post(gatt::connect);
		});
		// Thirty zero bytes with the nine header bytes copied to the start; only the two bytes
		// below are set after that.
		byte[] record = new byte[30];
		System.arraycopy(new byte[] { 2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, 0x15 }, 0, record, 0, 9);
		record[26] = 1; // major 1
		record[28] = 2; // minor 2
		Peripheral peripheral = new Peripheral(device, record);
		if (password != null)
			peripheral.setPassword(password);
		BLEConnection connection = new ConnectTask(null, RuntimeEnvironment.getApplication(), peripheral, this, null, this).call();
		// "connected true" means the listener reported an authenticated connection.
		assertEquals("connected true", report());
		assertEquals(Integer.valueOf(-8), peripheral.getCharacteristics().getTxPower());
		assertEquals(1.0f, peripheral.getCharacteristics().getAdvertisementIntervalTime(), 0);
		// fff6 is never set by the test, so its value here is what the SDK wrote while signing in:
		// the peripheral's password, or "000000" when none was given.
		assertEquals(password == null ? "000000" : password, new String(value(6), "UTF-8"));
		return connection;
	}

	/** Runs the main looper, where the SDK's writes go, until a listener reports. */
	private String report() throws InterruptedException {
		// At most 100 rounds, each moving the looper clock by 100 ms; if nothing arrives, poll
		// returns null and the caller's assertEquals fails.
		for (int i = 0; i < 100 && reports.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		return reports.poll();
	}

	@Test
	public void connectsAndChangesSeveralProperties() throws Exception {
		BLEConnection connection = connect();
		// The connection fills four constructor roles and the test is the listener; commit(true)
		// asks for rollback on failure.
		MultiplePropertyChangeBuilder builder = new MultiplePropertyChangeBuilder(connection, connection, this, connection, connection);
		builder.addChangeAction(MultiplePropertyChangeBuilder.CHANGE_MAJOR, 7);
		builder.addChangeAction(MultiplePropertyChangeBuilder.CHANGE_MINOR, 300);
		builder.addChangeAction(MultiplePropertyChangeBuilder.CHANGE_ADVERTISEMENT_INTERVAL, 0.5f);
		builder.commit(true);

		assertEquals("completed", report());
		assertArrayEquals(new byte[] { 0, 7 }, value(3));
		// 300 = 1·256 + 44, written high byte first; likewise the 0.5 s interval becomes 500 ms =
		// 0x01f4.
		assertArrayEquals(new byte[] { 1, 44 }, value(4));
		assertArrayEquals(new byte[] { 1, (byte) 0xf4 }, value(5));
		assertEquals(authenticated, state);
		connection.disconnect();
		assertEquals("disconnected", report());
	}

	@Test
	public void failedWriteRollsBackTheEarlierChanges() throws Exception {
		BLEConnection connection = connect();
		MultiplePropertyChangeBuilder builder = new MultiplePropertyChangeBuilder(connection, connection, this, connection, connection);
		builder.addChangeAction(MultiplePropertyChangeBuilder.CHANGE_TX_POWER, 4);
		builder.addChangeAction(MultiplePropertyChangeBuilder.CHANGE_MAJOR, 7);
		builder.addChangeAction(MultiplePropertyChangeBuilder.CHANGE_MINOR, 300);
		failOnce = uuid(3);
		builder.commit(true);

		// the major's write failed (index 1): it and the TX power are written back, the minor never
		assertEquals("failed 1 rollback 1", report());
		assertArrayEquals(new byte[] { -8 }, value(1));
		// The major is restored to {0, 1}, the major 1 from the advertising record, because fff3
		// had no earlier value on the beacon.
		assertArrayEquals(new byte[] { 0, 1 }, value(3));
		assertEquals(null, value(4));
		assertEquals(authenticated, state);
	}

	@Test
	public void failedLastWriteRollsBackToo() throws Exception {
		BLEConnection connection = connect();
		MultiplePropertyChangeBuilder builder = new MultiplePropertyChangeBuilder(connection, connection, this, connection, connection);
		builder.addChangeAction(MultiplePropertyChangeBuilder.CHANGE_MAJOR, 7);
		builder.addChangeAction(MultiplePropertyChangeBuilder.CHANGE_MINOR, 300);
		failOnce = uuid(4);
		builder.commit(true);

		// The minor is index 1 here, and only the major before it needs restoring.
		assertEquals("failed 1 rollback 1", report());
		assertArrayEquals(new byte[] { 0, 1 }, value(3));
		assertEquals(authenticated, state);
	}

	@Test
	public void aBeaconOfAnotherPasswordSignsInWithItAndGetsItBackOnRollback() throws Exception {
		password = "123456";
		BLEConnection connection = connect();
		MultiplePropertyChangeBuilder builder = new MultiplePropertyChangeBuilder(connection, connection, this, connection, connection);
		builder.addChangeAction(MultiplePropertyChangeBuilder.CHANGE_PASSWORD, "654321");
		builder.addChangeAction(MultiplePropertyChangeBuilder.CHANGE_MAJOR, 7);
		failOnce = uuid(3);
		builder.commit(true);

		assertEquals("failed 1 rollback 1", report());
		// The password written first (654321) is put back to the one the beacon was signed in
		// with.
		assertEquals("123456", new String(value(6), "UTF-8"));
	}

	@Test
	public void aFailedCommitWithoutRollbackLeavesTheNextCommitFree() throws Exception {
		BLEConnection connection = connect();
		MultiplePropertyChangeBuilder builder = new MultiplePropertyChangeBuilder(connection, connection, this, connection, connection);
		builder.addChangeAction(MultiplePropertyChangeBuilder.CHANGE_MAJOR, 7);
		builder.addChangeAction(MultiplePropertyChangeBuilder.CHANGE_MINOR, 300);
		failOnce = uuid(3);
		builder.commit(false);
		// Without rollback, the failure is at index 0 (the major) and the rollback status is -1.
		assertEquals("failed 0 rollback -1", report());
		assertEquals(authenticated, state);

		// The same builder is committed again; failOnce is already cleared, so both writes succeed
		// and the state left by the first failure does not block it.
		builder.commit(false);
		assertEquals("completed", report());
		assertArrayEquals(new byte[] { 1, 44 }, value(4));
	}

	@Override public void onConnected(Peripheral p, boolean isAuthenticated) { reports.add("connected " + isAuthenticated); }
	@Override public void onDisconnected(Peripheral p) { reports.add("disconnected"); }
	@Override public void onError(Peripheral p) { reports.add("error"); }
	@Override public void onChangeMultiplePropertyCompleted(MultiplePropertyChangeBuilder b) { reports.add("completed"); }
	@Override public void onChangeMultiplePropertyFailed(MultiplePropertyChangeBuilder b, int failedIndex, int rollbackStatus) {
		// Each callback adds exactly one string, so every report() call in a test matches one
		// listener event, in order.
		reports.add("failed " + failedIndex + " rollback " + rollbackStatus);
	}

	@Override public CentralState getCurrentState() { return state; }
	@Override public void setCurrentState(CentralState s) { state = s; }
	@Override public CentralState getAuthenticatedState() { return authenticated; }
	/**
	 * The test has no other state objects, so comparing with authenticated checks that the SDK
	 * switched back after changing.
	 */
	@Override public CentralState getChangingMultiplePropertyState() { return changing; }

}
