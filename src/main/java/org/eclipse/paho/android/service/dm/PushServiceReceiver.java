/*
 * Turns system events and this library's own broadcasts into MQTT connection work. Unless the
 * preference or availability checks let it continue, it does nothing. Check actions are throttled
 * to one per second. A check then either starts MqttConnectionService when Push is not connected,
 * or sends a ping at most every 18 minutes when it is. The process action either saves the config
 * sent by Push.broadcastConfig or passes the intent on once to registered receivers.
 */
package org.eclipse.paho.android.service.dm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashSet;
import java.util.Map;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.utils.MQTTConfig;
import org.eclipse.paho.android.service.utils.PushLog;
import org.eclipse.paho.android.service.utils.PushTimeUtil;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class PushServiceReceiver extends MqttWakefulBroadcastReceiver {

    private SharedPreferences checkTimePrefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        // 0 means Google Play services are available
        if(!context.getSharedPreferences("oneChat", Context.MODE_PRIVATE).getBoolean("MQTT_ENABLED", false)
                && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0
                && !context.getPackageName().contains("ihis")) {
            // The receiver skips all work only when all three hold: MQTT_ENABLED is false, Play
            // services report 0, and the package name lacks the given text.
            return;
        }
        try {
            String action = intent.getAction();
            String packageName = context.getPackageName();
            final int FLAG_CHECK = 0;
            final int FLAG_PROCESS = 1;
            final int FLAG_UNKNOWN = -1;
            int flag = FLAG_UNKNOWN;
            // Any action not listed leaves the flag at FLAG_UNKNOWN. A null action throws here and
            // is handled by the catch below.
            switch (action) {
                case Intent.ACTION_BOOT_COMPLETED:
                    flag = FLAG_CHECK;
                    break;
                case Intent.ACTION_USER_PRESENT:
                    flag = FLAG_CHECK;
                    break;
                case Intent.ACTION_MEDIA_MOUNTED:
                    flag = FLAG_CHECK;
                    break;
                case Intent.ACTION_POWER_CONNECTED :
                    flag = FLAG_CHECK;
                    break;
                case Intent.ACTION_POWER_DISCONNECTED :
                    flag = FLAG_CHECK;
                    break;
                case Intent.ACTION_SCREEN_ON:
                    flag = FLAG_CHECK;
                    break;
                case "push.action.CHECK_CONNECTION":
                    flag = FLAG_CHECK;
                    break;
                case "push.action.DM":
                    flag = FLAG_CHECK;
                    break;
                case "push.action.PROCESS":
                    flag = FLAG_PROCESS;
                    break;
            }

            switch (flag) {
                case FLAG_CHECK:
                    if (!isCheckThrottled(context)) {
                        PushLog.a("Trigger action:" + action);
                        Map<String, Object> config = MQTTConfig.a(context);
                        // Unboxing throws when no connect type is saved yet. The catch then calls
                        // PushTimeUtil.a with 60000 ms.
                        int connectType = (int) config.get(packageName + ".KEY_CONNECT_MQTT_TYPE");
                        Push push = Push.getInstance(connectType);
                        if (!push.isConnected()) {
                            PushLog.a("mqtt not connected, start to connect");

                            // The connection is built in MqttConnectionService, started as a
                            // wakeful service, not on this receiver's thread.
                            Intent myIntent = new Intent(context, MqttConnectionService.class);
                            startWakefulService(context, myIntent);
                        } else {
                            PushLog.a("mqtt is connected");
                            publishPing(push, context, config, packageName);
                        }
                    }
                    break;
                case FLAG_PROCESS:
                    // Intents from Push.broadcastConfig carry KEY_SAVE_CONFIG, and the connect
                    // type defaults to 1 when absent.
                    if (intent.hasExtra(packageName + ".KEY_SAVE_CONFIG")) {
                        MQTTConfig.a(context, intent.getStringExtra(packageName + ".KEY_SERVER_URI"),
                                intent.getStringExtra(packageName + ".KEY_DEVICE_TOKEN"),
                                intent.getStringArrayExtra(packageName + ".KEY_TOPICS"),
                                intent.getIntExtra(packageName + ".KEY_CONNECT_MQTT_TYPE", 1));
                    } else if ((intent.getFlags() & Intent.FLAG_RECEIVER_REGISTERED_ONLY) == 0) {
                        // Handed on once, to registered receivers only, so that it does not come
                        // back to this receiver.
                        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                        // The intent is sent again on a new thread. The flag set just above makes
                        // a second pass fall through both branches.
                        new Thread() {
                            @Override
                            public void run() {
                                context.sendBroadcast(intent);
                            }
                        }.start();
                    }
                    break;
                case FLAG_UNKNOWN:
                    PushLog.b("Unknown action:" + action);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            PushLog.b("Exception when check connection:" + e.getMessage());
            // Every failure in this method, including a missing config key, ends with this call.
            PushTimeUtil.a(context, 60000L);
        }
    }

    /**
     * Publishes the ping payload that MqttCallbackHandler drops, at QoS 2 and not retained. It
     * goes to the first element of the saved topic set, and since HashSet order is unspecified,
     * that topic is arbitrary when there are several.
     */
    private void publishPing(Push push, Context context, Map<String, Object> config, String packageName) {

        if (!shouldSendPing(context)) {
            return;
        }

        MqttAndroidClient mqttAndroidClient = push.getClient();
        MqttMessage message = new MqttMessage();
        message.setQos(2);
        message.setRetained(false);
        message.setPayload("text-jjh".getBytes());
        HashSet<String> topics = (HashSet<String>)config.get(packageName + ".KEY_TOPICS");
        if (null == mqttAndroidClient || null == topics) {
            return;
        }
        String[] topicsArray = new String[topics.size()];
        topics.toArray(topicsArray);
        PushLog.a(topics.toString());

        try {
            mqttAndroidClient.publish(topicsArray[0], message);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }


    /**
     * Allows a ping when more than 3 min × 6 = 1,080,000 ms (18 minutes) have passed, and records
     * the new time when it does. With nothing stored, ms is 0, so the first call always returns
     * true.
     */
    private boolean shouldSendPing(Context context) {

        String mqttPreference = "mqtt_ping_message_preference";
        String lastTime = "mqtt_ping_message_time";

        SharedPreferences prefs = context.getSharedPreferences(mqttPreference, Context.MODE_PRIVATE);

        long ms = prefs.getLong(lastTime, 0);
        long now = System.currentTimeMillis();

        //3 Mins
        long threshold = 1000 * 60 * 3;

        threshold = threshold*6;

        PushLog.a("last time is " + ms + " now is " + now + " result is " + (now - ms));

        if (threshold < now - ms) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong(lastTime, now);
            edit.apply();
            return true;
        }

        return false;

    }

    /**
     * Returns false and stores the current time when more than 1000 ms have passed since the last
     * check. For example, a last check at 10,000 and now at 10,800 gives 800, so the check is
     * throttled and the stored time is left unchanged.
     */
    private boolean isCheckThrottled(Context context) {
        if (null == checkTimePrefs) {
            checkTimePrefs = context.getSharedPreferences("MQTT_LAST_CHECK_TIME", Context.MODE_PRIVATE);
        }
        long lastCheckTime = checkTimePrefs.getLong("KEY_LAST_CHECK_TIME", 0);
        long now = System.currentTimeMillis();
        long interval = now - lastCheckTime;
        if (interval > 1000) {
            SharedPreferences.Editor editor = checkTimePrefs.edit();
            editor.putLong("KEY_LAST_CHECK_TIME", now);
            editor.apply();
            return false;
        }
        return true;
    }

}
