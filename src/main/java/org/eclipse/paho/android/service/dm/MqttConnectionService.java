/*
 * A start-only service that reads the saved connect type, has Push reload the saved config, and
 * then stops.
 */
package org.eclipse.paho.android.service.dm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.eclipse.paho.android.service.utils.MQTTConfig;

/**
 * Started by PushServiceReceiver when Push is not connected: reconnects from the saved config.
 */
public class MqttConnectionService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The key carries the package-name prefix that MQTTConfig.a writes, so the config must
        // have been saved there first with an int value.
        int connectType = (int) MQTTConfig.a(this).get(getPackageName() + ".KEY_CONNECT_MQTT_TYPE");
        // The client binds Paho's service with the context it is given, so it gets one that
        // outlives this service.
        Push.getInstance(connectType).loadConfig(getApplicationContext());
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
