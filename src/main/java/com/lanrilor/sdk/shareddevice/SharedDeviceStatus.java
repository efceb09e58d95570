package com.lanrilor.sdk.shareddevice;

/**
 * The status of a shared device, parsed from JSON with Gson.
 */
public class SharedDeviceStatus {
}
