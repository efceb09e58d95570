package com.lanrilor.sdk.profile;

/**
 * The logging settings sent by the console, parsed from JSON with Gson.
 */
public class LoggingProfile {
}
