package com.lanrilor.sdk.profile;

/**
 * The passcode policy set by the administrator, parsed from JSON with Gson.
 */
public class PasscodePolicy {
}
