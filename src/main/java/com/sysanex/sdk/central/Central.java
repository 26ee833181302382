package com.sysanex.sdk.central;

/** The scanning side of the SDK, handed to every PeripheralScanListener. */
public interface Central {
}
