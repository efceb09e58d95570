/*
 * Fixed anchor app package names, with their display names in a parallel array.
 */
package com.lanrilor.sdk;

public final class LanriLorSDKConstants {

    /**
     * The anchor apps in order of preference. ANCHOR_APP_PACKAGE_NAMES holds their names at the
     * same index.
     */
    public static final String[] ANCHOR_APP_PACKAGES = {"com.lanrilor.agent", "com.lanrilor.workspace"};
    /**
     * Must keep the same length and order as ANCHOR_APP_PACKAGES.
     */
    public static final String[] ANCHOR_APP_PACKAGE_NAMES = {"Agent", "Workspace"};

    private LanriLorSDKConstants() {
    }
}
