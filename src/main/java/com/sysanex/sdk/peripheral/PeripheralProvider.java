/*
 * Gives out the Peripheral an object works with.
 */
package com.sysanex.sdk.peripheral;

public interface PeripheralProvider {

	public Peripheral getPeripheral();

}
