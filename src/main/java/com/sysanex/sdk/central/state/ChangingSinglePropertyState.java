/*
 * Central state whose fail callback does nothing; setBLEConnection keeps only a weak reference to
 * the connection and returns this state for chaining.
 */
package com.sysanex.sdk.central.state;

import com.sysanex.sdk.connection.BLEConnection;

import java.lang.ref.WeakReference;

public class ChangingSinglePropertyState implements CentralState {

	private final String TAG = ChangingSinglePropertyState.class.getSimpleName();

	private WeakReference<BLEConnection> connectionRef;
	
	@Override
	public CentralState setBLEConnection(BLEConnection connection) {
		this.connectionRef = new WeakReference<BLEConnection>(connection);
		return this;
	}
	
	@Override
	public void invokeFailCallback() {
		return;
	}
	
	@Override
	public String toString() {
		return TAG;
	}
	
}
