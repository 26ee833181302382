package com.sysanex.sdk.peripheral;

import android.bluetooth.BluetoothDevice;

/**
 * A scanned remote device. The iBeacon fields come from the manufacturer data of its
 * advertisement: company 0x004C, 0x02 0x15, 16-byte proximity UUID, 2-byte major and minor.
 */
public class Peripheral {

	private final BluetoothDevice device;
	private String proximityUUID;
	private int major = -1;
	private int minor = -1;
	private String password = "000000";
	private final PeripheralCharacteristics characteristics = new PeripheralCharacteristics();

	public Peripheral(BluetoothDevice device, byte[] scanRecord) {
		this.device = device;
		// AD structures: length, type, data; type 0xFF is manufacturer specific data.
		for (int i = 0; scanRecord != null && i + 1 < scanRecord.length && scanRecord[i] != 0; i += (scanRecord[i] & 0xff) + 1) {
			int len = scanRecord[i] & 0xff;
			if (len >= 26 && i + len < scanRecord.length && (scanRecord[i + 1] & 0xff) == 0xff && scanRecord[i + 2] == 0x4c
					&& scanRecord[i + 3] == 0x00 && scanRecord[i + 4] == 0x02 && scanRecord[i + 5] == 0x15) {
				StringBuilder uuid = new StringBuilder();
				for (int j = 0; j < 16; j++) {
					if (j == 4 || j == 6 || j == 8 || j == 10) uuid.append('-');
					uuid.append(String.format("%02X", scanRecord[i + 6 + j]));
				}
				proximityUUID = uuid.toString();
				major = ((scanRecord[i + 22] & 0xff) << 8) | (scanRecord[i + 23] & 0xff);
				minor = ((scanRecord[i + 24] & 0xff) << 8) | (scanRecord[i + 25] & 0xff);
			}
		}
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	/** "AA:BB:CC:DD:EE:FF" */
	public String getBDAddress() {
		return device.getAddress();
	}

	public String getProximityUUID() {
		return proximityUUID;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	/** The configuration password that a connection signs in with: a beacon's default unless set. */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public PeripheralCharacteristics getCharacteristics() {
		return characteristics;
	}

}
