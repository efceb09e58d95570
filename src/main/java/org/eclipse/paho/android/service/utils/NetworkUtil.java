/*
 * A single look at the active network, reduced to its ConnectivityManager type constant.
 */
package org.eclipse.paho.android.service.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * @return the active network's type, or -1 when there is none or it is not connected
     */
    public static int a(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as none and also gives -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }
}
