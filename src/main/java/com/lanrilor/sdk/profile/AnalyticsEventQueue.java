package com.lanrilor.sdk.profile;

/**
 * The analytics events that the client app reports, written as JSON with Gson.
 */
public class AnalyticsEventQueue {
}
