package com.sysanex.sdk.central;

/**
 * Writes one beacon property as a GATT characteristic. The WithDelay forms wait a moment before
 * writing, so that a peripheral can settle between the writes of a multiple change.
 */
public interface BluetoothGattWriter {

	public void changeTxPower(int txPower);
	public void changeProximityUUID(String uuid);
	public void changeMajor(int major);
	public void changeMinor(int minor);
	public void changeAdvertisementTimeInterval(float seconds);
	public void changePassword(String password);

	public void changeTxPowerWithDelay(int txPower);
	public void changeProximityUUIDWithDelay(String uuid);
	public void changeMajorWithDelay(int major);
	public void changeMinorWithDelay(int minor);
	public void changeAdvertisementTimeIntervalWithDelay(float seconds);
	public void changePasswordWithDelay(String password);

}
