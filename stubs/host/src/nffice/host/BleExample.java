/*
 * The BLE SDK's example (com.sysanex.sdk; not part of the app), run on the device host by
 * `ble-example <address> [password]`: it scans with CentralManager until the beacon with that
 * address advertises, connects with ConnectTask (signing in with the password given, else the
 * SDK's default 000000), changes the TX power with ChangeTask and the major and minor with
 * MultiplePropertyChangeBuilder (rolled back if a write fails), disconnects and scans again. It prints what the SDK reports, as `[ble] …`.
 * It plays the central's state holder itself, and takes over the SDK's scanner while it runs.
 */
package nffice.host;

import android.content.Context;

import com.sysanex.sdk.central.CentralManager;
import com.sysanex.sdk.central.CentralStateProvider;
import com.sysanex.sdk.central.state.AuthenticatedState;
import com.sysanex.sdk.central.state.CentralState;
import com.sysanex.sdk.central.state.ChangingMultiplePropertyState;
import com.sysanex.sdk.central.state.ChangingSinglePropertyState;
import com.sysanex.sdk.central.task.ChangeTask;
import com.sysanex.sdk.central.task.ConnectTask;
import com.sysanex.sdk.connection.BLEConnection;
import com.sysanex.sdk.peripheral.MultiplePropertyChangeBuilder;
import com.sysanex.sdk.peripheral.OnChangeMultiplePropertyListener;
import com.sysanex.sdk.peripheral.OnConnectListener;
import com.sysanex.sdk.peripheral.Peripheral;
import com.sysanex.sdk.peripheral.PeripheralChangeEvent;

final class BleExample implements CentralStateProvider, OnConnectListener, OnChangeMultiplePropertyListener {

	private final Runnable device;
	private final CentralState authenticated = new AuthenticatedState();
	private final CentralState changing = new ChangingMultiplePropertyState();
	private volatile CentralState state;
	private volatile String report;
	private volatile Peripheral found;

	/** device: runs the device's loop once (clock, main looper, advertisements). */
	BleExample(Runnable device) {
		this.device = device;
	}

	void run(Context context, String address, String password) {
		try {
			example(context, address, password);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void example(Context context, String address, String password) throws Exception {
		Peripheral p = scan(context, address);
		if (p == null) {
			return;
		}
		if (password != null) {
			p.setPassword(password);
		}
		report = null;
		BLEConnection connection = new ConnectTask(null, context, p, this, null, this).call();
		if (await() == null || report.startsWith("onError")) {
			return;
		}
		Integer txPower = p.getCharacteristics().getTxPower();
		int newTxPower = txPower == null || txPower != -4 ? -4 : 0;
		CentralState before = state;
		setCurrentState(new ChangingSinglePropertyState().setBLEConnection(connection));
		connection.resetChangeFailFlag();
		new ChangeTask<Integer>(connection, new PeripheralChangeEvent(MultiplePropertyChangeBuilder.CHANGE_TX_POWER), newTxPower).call();
		device.run();
		setCurrentState(before);
		say("ChangeTask TX power " + txPower + " -> " + newTxPower + " dBm: "
				+ (connection.changeFailed() ? "the write failed" : "written"));
		MultiplePropertyChangeBuilder builder = new MultiplePropertyChangeBuilder(connection, connection, this, connection, connection);
		builder.addChangeAction(MultiplePropertyChangeBuilder.CHANGE_MAJOR, p.getMajor() + 1);
		builder.addChangeAction(MultiplePropertyChangeBuilder.CHANGE_MINOR, p.getMinor() + 1);
		say("MultiplePropertyChangeBuilder " + builder);
		report = null;
		builder.commit(true);
		await();
		report = null;
		connection.disconnect();
		await();
		scan(context, address);
	}

	/** Scans until the beacon advertises (about 10 s at most). */
	private Peripheral scan(Context context, String address) {
		CentralManager central = CentralManager.getInstance();
		central.init(context);
		found = null;
		central.setPeripheralScanListener((c, p) -> {
			if (p.getBDAddress().equals(address)) {
				found = p;
			}
		});
		central.startScanning();
		for (int i = 0; i < 500 && found == null; i++) {
			step();
		}
		central.stopScanning();
		central.setPeripheralScanListener(null);
		say(found == null ? address + " not found" : "scan: " + address + " " + found.getProximityUUID()
				+ " major " + found.getMajor() + ", minor " + found.getMinor());
		return found;
	}

	/** Runs the device until the SDK reports (about 10 s at most). */
	private String await() {
		for (int i = 0; i < 500 && report == null; i++) {
			step();
		}
		say(report == null ? "no report in 10 s" : report);
		return report;
	}

	private void step() {
		device.run();
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void say(String s) {
		System.out.println("[ble] " + s);
	}

	@Override public void onConnected(Peripheral p, boolean isAuthenticated) {
		report = "onConnected " + p.getBDAddress() + ", authenticated " + isAuthenticated + ", TX power "
				+ p.getCharacteristics().getTxPower() + " dBm, interval " + p.getCharacteristics().getAdvertisementIntervalTime() + " s";
	}
	@Override public void onDisconnected(Peripheral p) { report = "onDisconnected " + p.getBDAddress(); }
	@Override public void onError(Peripheral p) { report = "onError " + p.getBDAddress(); }
	@Override public void onChangeMultiplePropertyCompleted(MultiplePropertyChangeBuilder b) { report = "onChangeMultiplePropertyCompleted"; }
	@Override public void onChangeMultiplePropertyFailed(MultiplePropertyChangeBuilder b, int failedIndex, int rollbackStatus) {
		report = "onChangeMultiplePropertyFailed: failed index " + failedIndex + ", rollback status " + rollbackStatus
				+ (rollbackStatus == 1 ? " (rolled back)" : rollbackStatus == 0 ? " (rollback failed)" : " (no rollback)");
	}

	@Override public CentralState getCurrentState() { return state; }
	@Override public void setCurrentState(CentralState s) { state = s; }
	@Override public CentralState getAuthenticatedState() { return authenticated; }
	@Override public CentralState getChangingMultiplePropertyState() { return changing; }

}
