/*
 * A start-only service that sends the same check broadcast and stops at once.
 */
package org.eclipse.paho.android.service.dm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The daemon service: when started, it has PushServiceReceiver check the connection.
 */
public class DMService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DM1Receiver.sendCheck(this);
        // stopSelf(startId) stops only if no newer start has arrived; START_NOT_STICKY means the
        // service is not recreated after being killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
