/*
 * Writes and reads Push's connection settings in one private preferences file: a(Context, ...)
 * saves them and a(Context) returns every entry as a map.
 */
package org.eclipse.paho.android.service.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/**
 * The connection config that Push saves for reconnecting, kept in SharedPreferences under keys
 * prefixed with the package name.
 */
public final class MQTTConfig {

    private static final String PREFERENCES = "MQTT_CONFIG";

    private MQTTConfig() {
    }

    /**
     * Saves the config.
     */
    public static void a(Context context, String serverUri, String deviceToken, String[] topics, int connectType) {
        String packageName = context.getPackageName();
        // Every key gets the package-name prefix, so readers must build the same keys, as
        // MqttConnectionService does; commit writes synchronously.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(packageName + ".KEY_SERVER_URI", serverUri)
                .putString(packageName + ".KEY_DEVICE_TOKEN", deviceToken)
                .putStringSet(packageName + ".KEY_TOPICS", new HashSet<String>(Arrays.asList(topics)))
                .putInt(packageName + ".KEY_CONNECT_MQTT_TYPE", connectType)
                .commit();
    }

    /**
     * @return all that is saved; the topics are a HashSet of String
     */
    public static Map<String, Object> a(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Returns every entry in the file, so the topics come back as a Set and the connect type
        // as an Integer.
        return (Map<String, Object>) prefs.getAll();
    }
}
