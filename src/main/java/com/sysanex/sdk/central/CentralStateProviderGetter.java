/*
 * Gives out the CentralStateProvider that an object reports to.
 */
package com.sysanex.sdk.central;

public interface CentralStateProviderGetter {

	public CentralStateProvider getCentralStateProvider();

}
