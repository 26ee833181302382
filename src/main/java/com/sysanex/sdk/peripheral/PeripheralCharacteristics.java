package com.sysanex.sdk.peripheral;

/** Settings read from a connected beacon; null until BLEConnection has read them. */
public class PeripheralCharacteristics {

	private Integer txPower;
	private Float advertisementIntervalTime;

	public Integer getTxPower() {
		return txPower;
	}

	public Float getAdvertisementIntervalTime() {
		return advertisementIntervalTime;
	}

	public void setTxPower(Integer txPower) {
		this.txPower = txPower;
	}

	public void setAdvertisementIntervalTime(Float seconds) {
		this.advertisementIntervalTime = seconds;
	}

}
