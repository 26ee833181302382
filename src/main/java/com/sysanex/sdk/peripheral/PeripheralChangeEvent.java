package com.sysanex.sdk.peripheral;

/** One property change, by the CHANGE_ codes of MultiplePropertyChangeBuilder. */
public class PeripheralChangeEvent {

	private final int event;

	public PeripheralChangeEvent(int event) {
		this.event = event;
	}

	public int getEvent() {
		return event;
	}

}
