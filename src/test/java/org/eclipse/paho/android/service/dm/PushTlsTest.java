/*
 * Checks that Push, created with connect type 2, connects to the local broker over TLS. It hosts
 * Paho's service as PushTest does, waits for the token-update broadcast, then checks the client is
 * connected.
 */
package org.eclipse.paho.android.service.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.eclipse.paho.android.service.utils.MQTTConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push over TLS against the local mosquitto. Push keeps the connect type it was first asked for,
 * so this runs in a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTlsTest {

    @Test
    public void connectsOverTlsTrustingTheBundledCA() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushTest.hostMqttService(app);

        Push.getInstance(2).connectToServer(app, "127.0.0.1", "token-tls", "topic/tls", true);

        PushTest.awaitBroadcast(app, PushTest.TOKEN_UPDATE);
        assertTrue(Push.getInstance(2).isConnected());
        // Type 2 turns the host into an ssl URI on port 8883, where type 1 gives tcp on 1883.
        assertEquals("ssl://127.0.0.1:8883", MQTTConfig.a(app).get(app.getPackageName() + ".KEY_SERVER_URI"));
    }
}
