package com.lanrilor.sdk.profile;

/**
 * The restrictions set by the administrator, parsed from JSON with Gson.
 */
public class RestrictionPolicy {
}
