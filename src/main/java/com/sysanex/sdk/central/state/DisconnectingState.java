/*
 * Central state whose fail callback reports a disconnection to the bound connection, which is held
 * weakly so the state does not keep it alive.
 */
package com.sysanex.sdk.central.state;

import com.sysanex.sdk.connection.BLEConnection;

import java.lang.ref.WeakReference;

public class DisconnectingState implements CentralState {

	private final String TAG = DisconnectingState.class.getSimpleName();

	private WeakReference<BLEConnection> connectionRef;
	
	@Override
	public CentralState setBLEConnection(BLEConnection connection) {
		this.connectionRef = new WeakReference<BLEConnection>(connection);
		return this;
	}
	
	@Override
	public void invokeFailCallback() {
		// Skipped once the connection has been collected; setBLEConnection has to run before this,
		// because connectionRef starts as null.
		if (connectionRef.get() != null) {
			connectionRef.get().notifyDisconnection();
		}
	}
	
	@Override
	public String toString() {
		return TAG;
	}
	
}
