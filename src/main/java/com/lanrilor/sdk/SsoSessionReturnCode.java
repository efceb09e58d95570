/*
 * Outcomes that SDKManager's SSO checks return instead of throwing.
 */
package com.lanrilor.sdk;

public enum SsoSessionReturnCode {
    SUCCESS,
    FAIL,
    SSO_MODE_DISABLED,
    BROKER_APP_NOT_AVAILABLE,
    BROKER_APP_NOT_ENROLLED,
    AUTH_IN_PROGRESS
}
