/*
 * Schedules two wake-up alarms, a one-shot check-connection broadcast and a repeating DM
 * broadcast, both delivered only to this app.
 */
package org.eclipse.paho.android.service.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * The alarms that make PushServiceReceiver check the connection.
 */
public final class PushTimeUtil {

    private PushTimeUtil() {
    }

    /**
     * One alarm that sends push.action.CHECK_CONNECTION to the app after the delay.
     */
    public static void a(Context context, long delay) {
        // The delay is in milliseconds on the elapsed-realtime clock, which keeps counting in
        // sleep and wakes the device; a delay of 0 fires about now.
        getAlarmManager(context).set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delay, broadcast(context, "push.action.CHECK_CONNECTION"));
    }

    /**
     * A repeating alarm that sends push.action.DM to the app at the interval.
     */
    public static void b(Context context, long interval) {
        // The first run comes one interval from now, and then one every interval.
        getAlarmManager(context).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + interval, interval, broadcast(context, "push.action.DM"));
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent broadcast(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        // Both use request code 0, but their actions differ, so the intents differ. Scheduling one
        // action again reuses its PendingIntent, and AlarmManager replaces the earlier alarm.
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
