/*
 * Stand-in for a configurable iBeacon of the device host (not part of the app). It advertises its
 * proximity UUID, major and minor as iBeacon manufacturer data, and answers a GATT connection
 * (Robolectric's Bluetooth shadows) with the configuration service that the BLE SDK's BLEConnection
 * reads and writes: 0000fff0 with TX power fff1 (dBm), proximity UUID fff2, major fff3, minor fff4,
 * advertisement interval fff5 (ms) and password fff6 (write only). A password write signs the
 * connection in if it is the beacon's password (000000 unless `beacon` gave another) and is refused
 * otherwise; until then every other write is refused too, after it a password write sets a new
 * password. What is written is stored, and advertised from then on.
 */
package nffice.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

final class HostBeacon {

	private static final UUID SERVICE = uuid(0xfff0), TX_POWER = uuid(0xfff1),
			PROXIMITY_UUID = uuid(0xfff2), MAJOR = uuid(0xfff3), MINOR = uuid(0xfff4),
			INTERVAL = uuid(0xfff5), PASSWORD = uuid(0xfff6);
	private static final Map<String, HostBeacon> beacons = new HashMap<>();

	private final Map<UUID, byte[]> values = new LinkedHashMap<>();
	private String password = "000000";

	/** The beacon with that address; a password given replaces its own. */
	static HostBeacon of(String address, String password) {
		HostBeacon b = beacons.get(address);
		if (b == null) {
			beacons.put(address, b = new HostBeacon(address));
		}
		if (password != null) {
			b.password = password;
		}
		return b;
	}

	private HostBeacon(String address) {
		values.put(TX_POWER, new byte[] { 0 });
		values.put(PROXIMITY_UUID, ByteBuffer.allocate(16).putLong(0xe2c56db5dffb48d2L)
				.putLong(0xb060d0f5a71096e0L).array());
		values.put(MAJOR, new byte[] { 0, 1 });
		values.put(MINOR, new byte[] { 0, (byte) Integer.parseInt(address.substring(15), 16) });
		values.put(INTERVAL, new byte[] { 0x03, (byte) 0xe8 });
		shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address))
				.setGattConnectionInterceptor(this::connected);
	}

	/** Flags, then the manufacturer data: Apple's iBeacon, UUID, major, minor, power at 1 m. */
	byte[] scanRecord() {
		return ByteBuffer.allocate(30).put(new byte[] { 2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, 0x15 })
				.put(values.get(PROXIMITY_UUID)).put(values.get(MAJOR)).put(values.get(MINOR))
				.put((byte) (values.get(TX_POWER)[0] - 59)).array();
	}

	/** A central connects: the beacon offers its service and takes the link up. */
	private void connected(BluetoothGatt gatt) {
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		BluetoothGattCallback central = shadow.getGattCallback();
		BluetoothGattService service = new BluetoothGattService(SERVICE,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (Map.Entry<UUID, byte[]> v : values.entrySet()) {
			BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(v.getKey(),
					BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
					BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
			c.setValue(v.getValue().clone());
			service.addCharacteristic(c);
		}
		service.addCharacteristic(new BluetoothGattCharacteristic(PASSWORD,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		shadow.addDiscoverableService(service);
		// The shadow hands each request to the callback; the beacon answers writes in between.
		shadow.setGattCallback(new BluetoothGattCallback() {

			private boolean signedIn;

			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				central.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				central.onServicesDiscovered(g, status);
			}

			@Override
			public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c,
					byte[] value, int status) {
				central.onCharacteristicRead(g, c, value, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				int answer = BluetoothGatt.GATT_SUCCESS;
				if (PASSWORD.equals(c.getUuid())) {
					String written = new String(c.getValue(), StandardCharsets.UTF_8);
					c.setValue(new byte[0]);
					if (signedIn) {
						password = written;
					} else if (!(signedIn = written.equals(password))) {
						answer = BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION;
					}
				} else if (signedIn) {
					values.put(c.getUuid(), c.getValue().clone());
				} else {
					c.setValue(values.get(c.getUuid()).clone());
					answer = BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION;
				}
				central.onCharacteristicWrite(g, c, answer);
			}

		});
		new Handler(Looper.getMainLooper()).post(gatt::connect);
	}

	private static UUID uuid(int shortUuid) {
		return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
	}

}
