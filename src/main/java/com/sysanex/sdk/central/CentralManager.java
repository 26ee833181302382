/*
 * Runs a single, lazily created BLE scanner. init() must come first, because context and adapter
 * stay null until then, and with a null adapter the support check, the enabled check and scanning
 * all do nothing. Each scan result passes through scanCallback, and is dropped unless scanning is
 * set and a listener is present.
 */
package com.sysanex.sdk.central;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.sysanex.sdk.peripheral.Peripheral;
import com.sysanex.sdk.peripheral.PeripheralScanListener;

/**
 * The one BLE central of the app: scans for peripherals through the Bluetooth adapter and hands
 * each advertisement, as a Peripheral, to the current scan listener (on the adapter's thread).
 * close() stops it; init() arms it again.
 */
public class CentralManager implements Central {

	private static CentralManager instance;

	private Context context;
	private BluetoothAdapter adapter;
	private PeripheralScanListener scanListener;
	private boolean scanning;

	private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// The field is read once, so the null check and the call see the same listener even if
			// another thread clears it in between.
			PeripheralScanListener listener = scanListener;
			// Results that arrive after stopScanning() has cleared the flag are dropped.
			if (scanning && listener != null) {
				listener.onPeripheralScan(CentralManager.this, new Peripheral(device, scanRecord));
			}
		}

	};

	private CentralManager() {
	}

	public static synchronized CentralManager getInstance() {
		if (instance == null) {
			instance = new CentralManager();
		}
		return instance;
	}

	public void init(Context context) {
		// Only the application context is kept, so this long-lived singleton never holds on to an
		// Activity.
		this.context = context.getApplicationContext();
		BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
		// The adapter stays null when the system has no Bluetooth service.
		adapter = manager == null ? null : manager.getAdapter();
	}

	/** null stops the delivery of scan results. */
	public void setPeripheralScanListener(PeripheralScanListener listener) {
		scanListener = listener;
	}

	public boolean isBLESupported() {
		return context != null && adapter != null
				&& context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public boolean isBluetoothEnabled() {
		return adapter != null && adapter.isEnabled();
	}

	@SuppressWarnings("deprecation")
	public void startScanning() {
		if (adapter != null && !scanning) {
			// The flag takes the result of startLeScan, so a start that fails leaves it false and
			// a later call can try again.
			scanning = adapter.startLeScan(scanCallback);
		}
	}

	@SuppressWarnings("deprecation")
	public void stopScanning() {
		if (adapter != null && scanning) {
			adapter.stopLeScan(scanCallback);
		}
		// The flag is cleared even when there is no adapter, for example after close().
		scanning = false;
	}

	public boolean isScanning() {
		return scanning;
	}

	public void close() {
		stopScanning();
		adapter = null;
	}

}
