/*
 * GATT callbacks arrive on the Bluetooth stack's threads, while delayed writes run on the main
 * thread through handler, so gatt, semaphore and changeFailed are shared between them. Each step
 * starts the next one from inside a callback: connect, discover services, read TX power, read
 * interval, write the password. A step that cannot start ends the connection as an error. The
 * CentralStateProvider moves through connecting, authenticated and disconnecting states, and when
 * a link drops abnormally the current state decides how that is reported.
 */
package com.sysanex.sdk.connection;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sysanex.sdk.central.BluetoothGattWriter;
import com.sysanex.sdk.central.CentralStateProvider;
import com.sysanex.sdk.central.CentralStateProviderGetter;
import com.sysanex.sdk.central.state.ConnectingState;
import com.sysanex.sdk.central.state.DisconnectingState;
import com.sysanex.sdk.peripheral.MultipleChangeBinarySemaphore;
import com.sysanex.sdk.peripheral.OnConnectListener;
import com.sysanex.sdk.peripheral.Peripheral;
import com.sysanex.sdk.peripheral.PeripheralProvider;

import java.nio.charset.Charset;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;

/**
 * One GATT connection to a beacon: connect, discover the configuration service, read the TX power
 * and advertisement interval, authenticate with the peripheral's password, then write properties.
 * Every write that completes releases the binary semaphore that MultiplePropertyChangeBuilder waits
 * on.
 */
public class BLEConnection implements BluetoothGattWriter, MultipleChangeBinarySemaphore, PeripheralProvider, CentralStateProviderGetter {

	/** The beacon's configuration service and its characteristics. */
	private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	/**
	 * Each characteristic has a 16-bit id, fff1 to fff6, placed in the standard Bluetooth base
	 * UUID.
	 */
	private static final UUID TX_POWER = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	private static final UUID PROXIMITY_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	private static final UUID MAJOR = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
	private static final UUID MINOR = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
	private static final UUID INTERVAL = UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb");
	private static final UUID PASSWORD = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
	/**
	 * Milliseconds that writeLater waits before it writes.
	 */
	private static final long WRITE_DELAY = 300;

	private final Context context;
	private final Peripheral peripheral;
	private final OnConnectListener listener;
	private final CentralStateProvider provider;
	/**
	 * Bound to the main looper, so delayed writes run on the main thread and not on a GATT
	 * callback thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BluetoothGatt gatt;
	/**
	 * Only the first PASSWORD write response counts as the sign-in; later PASSWORD writes go
	 * through the normal write path.
	 */
	private boolean authenticated;
	/**
	 * Set on callback threads and read by whoever checks changeFailed(), hence volatile; once set,
	 * it stays set until resetChangeFailFlag().
	 */
	private volatile boolean changeFailed;
	/**
	 * Released once for each write that finishes or cannot start; null means no one is waiting.
	 */
	private Semaphore semaphore;

	public BLEConnection(Context context, Peripheral peripheral, OnConnectListener listener,
			ScheduledExecutorService executorService, CentralStateProvider provider) {
		this.context = context;
		this.peripheral = peripheral;
		this.listener = listener;
		this.provider = provider;
	}

	private final BluetoothGattCallback callback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Services must be discovered before characteristic() can find anything.
				g.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				g.close();
				// Clearing gatt makes later reads and writes fail to start, and makes disconnect()
				// report at once.
				gatt = null;
				// On an abnormal drop the current state object chooses the report; a normal
				// disconnection is reported straight away.
				if (status != BluetoothGatt.GATT_SUCCESS && provider != null && provider.getCurrentState() != null) {
					provider.getCurrentState().invokeFailCallback();
				} else {
					notifyDisconnection();
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			// A failed discovery, or a TX power read that cannot start, ends the connection as an
			// error.
			if (status != BluetoothGatt.GATT_SUCCESS || !read(TX_POWER)) {
				failConnection(g);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			// The read status only decides whether a value is stored; a failed read still moves
			// the chain on to the next step.
			if (TX_POWER.equals(c.getUuid())) {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					// A signed byte at offset 0, so the byte 0xF4 gives -12.
					peripheral.getCharacteristics().setTxPower(c.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 0));
				}
				// If the interval read cannot start, the chain skips straight to the password.
				if (!read(INTERVAL)) {
					authenticate(g);
				}
			} else if (INTERVAL.equals(c.getUuid())) {
				// For example, the bytes 0x03 0xE8 give 1000 ms, stored as 1.0 seconds.
				if (status == BluetoothGatt.GATT_SUCCESS) {
					// big-endian, as uint16() writes it (getIntValue reads little-endian)
					peripheral.getCharacteristics().setAdvertisementIntervalTime((((c.getValue()[0] & 0xff) << 8) | (c.getValue()[1] & 0xff)) / 1000f);
				}
				authenticate(g);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			// The sign-in result returns early, so it never releases the semaphore. A failed
			// sign-in still reaches the listener, with false.
			if (PASSWORD.equals(c.getUuid()) && !authenticated) {
				authenticated = status == BluetoothGatt.GATT_SUCCESS;
				if (authenticated && provider != null) {
					provider.setCurrentState(provider.getAuthenticatedState().setBLEConnection(BLEConnection.this));
				}
				if (listener != null) {
					listener.onConnected(peripheral, authenticated);
				}
				return;
			}
			// Every other write releases the semaphore once, whether it succeeded or not.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				changeFailed = true;
			}
			if (semaphore != null) {
				semaphore.release();
			}
		}

	};

	public void connect() {
		if (provider != null) {
			// The state is set before the checks, so even an immediate error happens in the
			// connecting state.
			provider.setCurrentState(new ConnectingState().setBLEConnection(this));
		}
		if (context == null || peripheral == null) {
			notifyConnectionError();
			return;
		}
		gatt = peripheral.getDevice().connectGatt(context, false, callback);
		// When connectGatt returns null no callback will follow, so the error is reported here.
		if (gatt == null) {
			notifyConnectionError();
		}
	}

	public void disconnect() {
		if (provider != null) {
			provider.setCurrentState(new DisconnectingState().setBLEConnection(this));
		}
		// With no open client there is nothing to wait for, so the disconnection is reported at
		// once; otherwise the state callback reports it.
		if (gatt == null) {
			notifyDisconnection();
		} else {
			gatt.disconnect();
		}
	}

	public void notifyConnectionError() {
		if (listener != null) listener.onError(peripheral);
	}

	public void notifyDisconnection() {
		if (listener != null) listener.onDisconnected(peripheral);
	}

	private BluetoothGattCharacteristic characteristic(UUID uuid) {
		// Null when not connected or when the service has not been discovered; callers treat that
		// as a step that could not start.
		BluetoothGattService service = gatt == null ? null : gatt.getService(SERVICE);
		return service == null ? null : service.getCharacteristic(uuid);
	}

	private boolean read(UUID uuid) {
		BluetoothGattCharacteristic c = characteristic(uuid);
		return c != null && gatt.readCharacteristic(c);
	}

	private void failConnection(BluetoothGatt g) {
		g.close();
		gatt = null;
		notifyConnectionError();
	}

	private void authenticate(BluetoothGatt g) {
		// The default password "000000" becomes six UTF-8 bytes.
		if (!startWrite(PASSWORD, peripheral.getPassword().getBytes(Charset.forName("UTF-8")))) {
			failConnection(g);
		}
	}

	@SuppressWarnings("deprecation")
	private boolean startWrite(UUID uuid, byte[] value) {
		BluetoothGattCharacteristic c = characteristic(uuid);
		// False if the characteristic is missing, the value is refused, or the stack does not
		// start the write.
		return c != null && c.setValue(value) && gatt.writeCharacteristic(c);
	}

	/** A write that cannot be started counts as a failed one. */
	private void write(UUID uuid, byte[] value) {
		if (!startWrite(uuid, value)) {
			changeFailed = true;
			// The waiter is released here because no write callback will come for a write that
			// never started.
			if (semaphore != null) semaphore.release();
		}
	}

	private void writeLater(final UUID uuid, final byte[] value) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				write(uuid, value);
			}
		}, WRITE_DELAY);
	}

	private static byte[] uint16(int v) {
		// The high byte comes first and only the low 16 bits are kept, so 1000 becomes 0x03 0xE8.
		return new byte[] { (byte) (v >> 8), (byte) v };
	}

	private static byte[] uuidBytes(String uuid) {
		// After the dashes are removed, exactly 32 hex digits are read in pairs; a shorter string
		// or a non-hex pair throws.
		String hex = uuid.replace("-", "");
		byte[] b = new byte[16];
		for (int i = 0; i < 16; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	/**
	 * Only the low byte is sent, so -12 goes as 0xF4.
	 */
	@Override public void changeTxPower(int txPower) { write(TX_POWER, new byte[] { (byte) txPower }); }
	@Override public void changeProximityUUID(String uuid) { write(PROXIMITY_UUID, uuidBytes(uuid)); }
	@Override public void changeMajor(int major) { write(MAJOR, uint16(major)); }
	@Override public void changeMinor(int minor) { write(MINOR, uint16(minor)); }
	/**
	 * Seconds become rounded milliseconds, so 0.25 becomes 250, sent as 0x00 0xFA.
	 */
	@Override public void changeAdvertisementTimeInterval(float seconds) { write(INTERVAL, uint16(Math.round(seconds * 1000))); }
	@Override public void changePassword(String password) { write(PASSWORD, password.getBytes(Charset.forName("UTF-8"))); }

	@Override public void changeTxPowerWithDelay(int txPower) { writeLater(TX_POWER, new byte[] { (byte) txPower }); }
	@Override public void changeProximityUUIDWithDelay(String uuid) { writeLater(PROXIMITY_UUID, uuidBytes(uuid)); }
	@Override public void changeMajorWithDelay(int major) { writeLater(MAJOR, uint16(major)); }
	@Override public void changeMinorWithDelay(int minor) { writeLater(MINOR, uint16(minor)); }
	@Override public void changeAdvertisementTimeIntervalWithDelay(float seconds) { writeLater(INTERVAL, uint16(Math.round(seconds * 1000))); }
	@Override public void changePasswordWithDelay(String password) { writeLater(PASSWORD, password.getBytes(Charset.forName("UTF-8"))); }

	@Override
	public void setBinarySemaphore(Semaphore semaphore) {
		this.semaphore = semaphore;
	}

	@Override
	public Semaphore getBinarySemaphore() {
		return semaphore;
	}

	@Override
	public boolean changeFailed() {
		return changeFailed;
	}

	@Override
	public void resetChangeFailFlag() {
		// Needed before each new batch, because a failure stays set until this is called.
		changeFailed = false;
	}

	@Override
	public Peripheral getPeripheral() {
		return peripheral;
	}

	@Override
	public CentralStateProvider getCentralStateProvider() {
		return provider;
	}

}
