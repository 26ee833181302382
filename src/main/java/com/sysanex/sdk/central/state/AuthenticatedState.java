/*
 * The connection state entered once the password write succeeds. It holds the connection through a
 * weak reference, so the state never keeps it alive, and setBLEConnection returns this so it can
 * go straight into setCurrentState.
 */
package com.sysanex.sdk.central.state;

import com.sysanex.sdk.connection.BLEConnection;

import java.lang.ref.WeakReference;

public class AuthenticatedState implements CentralState {

	private final String TAG = AuthenticatedState.class.getSimpleName();

	private WeakReference<BLEConnection> connectionRef;

	@Override
	public CentralState setBLEConnection(BLEConnection connection) {
		connectionRef = new WeakReference<BLEConnection>(connection);
		return this;
	}

	@Override
	public void invokeFailCallback() {
		// A connection lost while connected is reported as a disconnection.
		if (connectionRef != null && connectionRef.get() != null) {
			connectionRef.get().notifyDisconnection();
		}
	}

	@Override
	public String toString() {
		return TAG;
	}

}
