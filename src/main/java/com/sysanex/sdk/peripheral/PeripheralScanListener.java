package com.sysanex.sdk.peripheral;

import com.sysanex.sdk.central.Central;

/** 스캔된 리모트 디바이스를 받기 위해서 사용 (any thread) */
public interface PeripheralScanListener {

	public void onPeripheralScan(Central central, Peripheral peripheral);

}
