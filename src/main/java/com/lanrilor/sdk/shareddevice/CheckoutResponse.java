package com.lanrilor.sdk.shareddevice;

/**
 * The anchor app's answer to a shared device check-out, parsed from JSON with Gson.
 */
public class CheckoutResponse {
}
