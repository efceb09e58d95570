package com.lanrilor.sdk.profile;

/**
 * The anchor app's status, parsed from JSON with Gson.
 */
public class AnchorAppStatus {
}
