package com.lanrilor.sdk.profile;

/**
 * The application profile set by the administrator, parsed from JSON with Gson.
 */
public class ApplicationProfile {
}
