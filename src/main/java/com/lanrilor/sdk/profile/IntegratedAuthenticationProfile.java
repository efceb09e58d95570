package com.lanrilor.sdk.profile;

/**
 * The integrated authentication profile set by the administrator, parsed from JSON with Gson.
 */
public class IntegratedAuthenticationProfile {
}
