/*
 * Stand-in for Google Play services' availability check. The real one needs the app's merged
 * manifest and a Play services package signed by Google, which no test host has. It has only the
 * members Push calls, and answers from whether the Play services package is installed.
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
    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    /**
     * @return 0 when Play services are installed, 1 (missing) otherwise
     */
    public int isGooglePlayServicesAvailable(Context context) {
        try {
            // Only installation counts here, unlike the real check, which also fails outdated,
            // disabled or wrongly signed Play services.
            context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
