/*
 * Stand-in for Google Play services' availability check, which is not served from a registry
 * this project reaches. It has only the members Push calls, and answers from whether the Play
 * services package is installed.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {

    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    /**
     * @return the single instance
     */
    public static GoogleApiAvailability a() {
        return sInstance;
    }

    /**
     * @return 0 when Play services are installed, 1 (missing) otherwise
     */
    public int a(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
