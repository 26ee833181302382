/*
 * Lets property-change tasks share a replaceable semaphore and a failure flag that can be read and
 * cleared.
 */
package com.sysanex.sdk.peripheral;

import java.util.concurrent.Semaphore;

public interface MultipleChangeBinarySemaphore {

	public void setBinarySemaphore(Semaphore semaphore);
	public Semaphore getBinarySemaphore();
	public boolean changeFailed();
	public void resetChangeFailFlag();
	
}
