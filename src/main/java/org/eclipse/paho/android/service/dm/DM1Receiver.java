/*
 * Turns any wake-up broadcast into a push.action.DM broadcast for this app only; DM2Receiver
 * inherits it and DMService calls sendCheck.
 */
package org.eclipse.paho.android.service.dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A daemon component: when woken, it has PushServiceReceiver check the connection.
 */
public class DM1Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        sendCheck(context);
    }

    static void sendCheck(Context context) {
        // setPackage keeps the broadcast inside this app's own package.
        context.sendBroadcast(new Intent("push.action.DM").setPackage(context.getPackageName()));
    }
}
