package com.sysanex.sdk.central;

import com.sysanex.sdk.central.state.CentralState;

/** Holds the state of the current connection; the state objects are compared by identity. */
public interface CentralStateProvider {

	public CentralState getCurrentState();

	public void setCurrentState(CentralState state);

	public CentralState getAuthenticatedState();

	public CentralState getChangingMultiplePropertyState();

}
