/*
 * Keeps one static partial wake lock shared by all callers. startWakefulService takes the lock and
 * starts the service, and reset releases it; both methods synchronize on the class.
 */
package org.eclipse.paho.android.service.dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * A receiver that starts a service under a partial wake lock, held until {@link #reset()}.
 */
public abstract class MqttWakefulBroadcastReceiver extends BroadcastReceiver {

    private static PowerManager.WakeLock wakeLock = null;

    public static synchronized void startWakefulService(Context context, Intent intent) {
        if (null == wakeLock) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "push:connect");
            // Not reference counted, so one release in reset undoes any number of acquires.
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
        context.startService(intent);
    }

    public static synchronized void reset() {
        // Does nothing if no lock was ever made or the lock is not held.
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
