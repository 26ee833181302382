/*
 * A state bound to a BLE connection that can report failure.
 */
package com.sysanex.sdk.central.state;

import com.sysanex.sdk.connection.BLEConnection;

public interface CentralState {

	public CentralState setBLEConnection(BLEConnection connection);

	public void invokeFailCallback();
	
}
