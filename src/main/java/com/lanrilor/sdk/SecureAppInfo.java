/*
 * An eagerly built singleton with no state; getInstance always returns the same object.
 */
package com.lanrilor.sdk;

public final class SecureAppInfo {

    private static final SecureAppInfo sInstance = new SecureAppInfo();

    private SecureAppInfo() {
    }

    public static SecureAppInfo getInstance() {
        return sInstance;
    }
}
