/*
 * Central state whose fail callback reports a connection error to the bound connection, which is
 * held weakly so the state does not keep it alive.
 */
package com.sysanex.sdk.central.state;

import com.sysanex.sdk.connection.BLEConnection;

import java.lang.ref.WeakReference;

public class ConnectingState implements CentralState {

	private final String TAG = ConnectingState.class.getSimpleName();

	private WeakReference<BLEConnection> connectionRef;

	@Override
	public CentralState setBLEConnection(BLEConnection connection) {
		connectionRef = new WeakReference<BLEConnection>(connection);
		return this;
	}

	@Override
	public void invokeFailCallback() {
		// Does nothing once the connection has been collected; setBLEConnection must run first,
		// since connectionRef starts as null.
		if (connectionRef.get() != null) {
			connectionRef.get().notifyConnectionError();
		}
	}

	@Override
	public String toString() {
		return TAG;
	}

}
