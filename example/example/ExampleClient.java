/*
 * Runs under Robolectric as a JUnit test that plays both the host and the client, and prints what
 * comes back. It first registers an anchor package, its SDK service and a binder, so
 * SDKManager.init binds that binder and the getters read its preset answers. It then maps Paho's
 * MqttService to a binder and collects Push's two broadcast actions in a queue. Finally it
 * connects Push and publishes one message with a plain MqttClient, waiting first for the
 * subscription token and then for the message. A broker must be listening locally on port 1883.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.lanrilor.anchor.AnchorSDKService;
import com.lanrilor.sdk.SDKManager;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.android.service.dm.Push;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A client app using the SDK on Robolectric: it binds the anchor app's stand-in through
 * SDKManager and prints what the SDK returns, then connects Push to the local mosquitto and
 * prints the message it receives. Run with: mvn -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleClient {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // The host's part: the Agent app is installed and its SDK service answers.
        AnchorSDKService anchor = new AnchorSDKService();
        // Each key names a remote method and its value is what that method answers, typed as the
        // SDK getter reads it; isEnrolled's 1 reads as true.
        anchor.answers.put("getAPIVersion", 4);
        anchor.answers.put("getDeviceUid", "device-42");
        anchor.answers.put("getServerName", "console.lanrilor.example");
        anchor.answers.put("isEnrolled", 1);
        anchor.answers.put("getApplicationConfigSetting", "{\"configuration\":[{\"name\":\"theme\",\"value\":\"dark\"}]}");
        PackageInfo agent = new PackageInfo();
        agent.packageName = "com.lanrilor.agent";
        // Registering the package, then the service with an intent filter for the SDK's action,
        // then the bind mapping makes a bind to that component reach the anchor binder.
        shadowOf(app.getPackageManager()).installPackage(agent);
        ComponentName service = new ComponentName(agent.packageName, "com.lanrilor.agent.SDKService");
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.packageName = service.getPackageName();
        serviceInfo.name = service.getClassName();
        shadowOf(app.getPackageManager()).addOrUpdateService(serviceInfo);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.lanrilor.sdk.ILanriLorSDKService"));
        shadowOf(app).setComponentNameAndServiceForBindService(service, anchor);

        // Binds the anchor registered above; each getter below is one call on its binder.
        SDKManager sdk = SDKManager.init(app);
        System.out.println("API version:      " + sdk.getAPIVersion());
        System.out.println("Device UID:       " + sdk.getDeviceUid());
        System.out.println("Server name:      " + sdk.getServerName());
        System.out.println("Enrolled:         " + sdk.isEnrolled());
        System.out.println("App config:       " + sdk.getApplicationConfigSetting());
        // Drops the SDK's static binding before the MQTT part so it does not outlive this section.
        SDKManager.deinit();

        // The host's part: Paho's service, bound when the client asks for it.
        MqttService mqttService = Robolectric.setupService(MqttService.class);
        // Hands the binder from the service's own onBind to any bind of this component, so Push's
        // bind reaches the instance created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                mqttService.onBind(new Intent(app, MqttService.class)));

        // Two broadcasts are expected, well under the capacity of 10; add throws once the queue is
        // full.
        BlockingQueue<Intent> received = new ArrayBlockingQueue<>(10);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        // One receiver serves both actions, the token update and the message, so both land in one
        // queue in arrival order.
        app.registerReceiver(receiver, new IntentFilter("org.eclipse.paho.android.service.dm.PushServiceReceiver_TokenUpdate"));
        app.registerReceiver(receiver, new IntentFilter("org.eclipse.paho.android.service.dm.Push_PushReceiver"));

        // Runs after the service mapping and the receiver registration, so neither the bind nor an
        // early broadcast is missed.
        Push.getInstance(1).connectToServer(app, "127.0.0.1", "example-device", "example/topic", true);
        // await returns whichever broadcast came first; that is the token update, since nothing is
        // published before it.
        System.out.println("Push subscribed:  " + await(received).getStringExtra("org.eclipse.paho.android.service.dm.PushServiceReceiver_Token"));

        // A separate client publishes at QoS 1, not retained, to the topic Push subscribed to;
        // MemoryPersistence writes no files.
        MqttClient publisher = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), new MemoryPersistence());
        publisher.connect();
        publisher.publish("example/topic", "Hello from the broker".getBytes(), 1, false);
        publisher.disconnect();
        Intent message = await(received);
        System.out.println("Push received:    " + message.getStringExtra("org.eclipse.paho.android.service.dm.Push_MqttTopic")
                + ": " + message.getStringExtra("org.eclipse.paho.android.service.dm.Push_MqttMessage"));
    }

    /** Runs the main looper, where the broadcasts arrive, until one comes. */
    private static Intent await(BlockingQueue<Intent> received) throws InterruptedException {
        // At most 400 rounds of 50 ms sleep, about 20 seconds, stopping as soon as anything is
        // queued.
        for (int i = 0; i < 400 && received.isEmpty(); i++) {
            // Broadcasts to registered receivers are delivered on the main looper, and the test
            // thread must idle it here, or the queue never fills.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // After the full wait with nothing queued, the test fails instead of returning null.
        if (received.isEmpty()) {
            throw new AssertionError("nothing arrived; is mosquitto running (see README)?");
        }
        // Takes the oldest broadcast and leaves any later one for the next await.
        return received.poll();
    }
}
