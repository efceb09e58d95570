package org.eclipse.paho.android.service.dm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.android.service.utils.MQTTConfig;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push against the local mosquitto (stubs/mosquitto), through Paho's MqttService.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Action of the broadcast Push sends once connected, carrying the token and the topic array to
     * the app's own package.
     */
    static final String TOKEN_UPDATE = "org.eclipse.paho.android.service.dm.PushServiceReceiver_TokenUpdate";
    static final String BROKER = "tcp://127.0.0.1:1883";
    /**
     * Action of the broadcast that hands a received MQTT message to the app, with topic and
     * payload as extras.
     */
    private static final String MESSAGE = "org.eclipse.paho.android.service.dm.Push_PushReceiver";

    private Application app;
    private String packageName;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        packageName = app.getPackageName();
        // Push keeps one instance per process: each test starts without one.
        Field instance = Push.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Registered before any connect, since Push's client binds to MqttService while
        // connecting.
        hostMqttService(app);
    }

    /** The host's part: Paho's service, bound when the client asks for it. */
    static void hostMqttService(Application app) {
        // setupService creates the service and runs onCreate; every bindService for this component
        // then gets the binder from onBind, so the client talks to a real MqttService.
        MqttService service = Robolectric.setupService(MqttService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                service.onBind(new Intent(app, MqttService.class)));
    }

    static List<Intent> broadcasts(Application app, String action) {
        // The shadow records every broadcast sent, in send order, until clearBroadcastIntents; an
        // empty result means none with this action was sent.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> action.equals(intent.getAction())).collect(Collectors.toList());
    }

    static Intent awaitBroadcast(Application app, String action) throws InterruptedException {
        // Up to 400 rounds of 50 ms, about 20 s, idling the main looper each round so callbacks
        // and broadcasts posted from Paho's threads are delivered. The earliest match is returned,
        // so a stale one must be cleared first.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> found = broadcasts(app, action);
            if (!found.isEmpty()) {
                return found.get(0);
            }
            Thread.sleep(50);
        }
        fail("no broadcast " + action);
        // Unreachable because fail throws; it is there only so the method compiles.
        return null;
    }

    private Intent connect(String token, String topic) throws InterruptedException {
        // Connect type 1 turns the bare host into BROKER, as the first test asserts.
        Push.getInstance(1).connectToServer(app, "127.0.0.1", token, topic, true);
        return awaitBroadcast(app, TOKEN_UPDATE);
    }

    private static MqttClient client(String clientId) throws Exception {
        MqttClient client = new MqttClient(BROKER, clientId, new MemoryPersistence());
        client.connect();
        return client;
    }

    private static void publish(String topic, String text) throws Exception {
        // A generated id keeps this publisher from taking Push's client id, which would make the
        // broker drop Push's session.
        MqttClient client = client(MqttClient.generateClientId());
        client.publish(topic, text.getBytes(), 1, false);
        client.disconnect();
        client.close();
    }

    /** Sends a check action to the app as the system or an alarm does, and lets it arrive. */
    private void check() {
        // setPackage limits delivery to this app's receivers; the idle runs them, since
        // Robolectric queues broadcasts on the main looper.
        app.sendBroadcast(new Intent("push.action.CHECK_CONNECTION").setPackage(packageName));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service that a check started, as the host does, and waits until Push has subscribed. */
    private void runStartedConnectionService() throws InterruptedException {
        // Takes the oldest recorded start off the queue; the service is then built and its
        // onStartCommand run with flags 0 and start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MqttConnectionService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MqttConnectionService.class, started).create().startCommand(0, 1);
        // Returns at once if an older TOKEN_UPDATE is still recorded, so callers that reconnect
        // clear broadcasts first.
        awaitBroadcast(app, TOKEN_UPDATE);
        assertTrue(Push.getInstance(1).isConnected());
    }

    /** The actions of the alarms set for Push, leaving out Paho's own ping alarm. */
    private List<String> pushAlarms() {
        // Reads each pending alarm by its PendingIntent's action; sorting makes the result
        // independent of the order the alarms were set.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .map(alarm -> shadowOf(alarm.operation).getSavedIntent().getAction())
                .filter(action -> action.startsWith("push.action.")).sorted().collect(Collectors.toList());
    }

    @Test
    public void connectsOverTcpSubscribesAndSavesItsConfig() throws Exception {
        Intent update = connect("token-connect", "topic/connect");

        assertEquals("token-connect", update.getStringExtra("org.eclipse.paho.android.service.dm.PushServiceReceiver_Token"));
        assertArrayEquals(new String[] {"topic/connect"}, update.getStringArrayExtra("org.eclipse.paho.android.service.dm.PushServiceReceiver_Topics"));
        assertEquals(packageName, update.getPackage());
        assertTrue(Push.getInstance(1).isConnected());
        Map<String, Object> config = MQTTConfig.a(app);
        assertEquals(BROKER, config.get(packageName + ".KEY_SERVER_URI"));
        assertEquals("token-connect", config.get(packageName + ".KEY_DEVICE_TOKEN"));
        assertEquals(Set.of("topic/connect"), config.get(packageName + ".KEY_TOPICS"));
        assertEquals(1, config.get(packageName + ".KEY_CONNECT_MQTT_TYPE"));
        // A connect leaves exactly one check alarm and one DM alarm.
        assertEquals(List.of("push.action.CHECK_CONNECTION", "push.action.DM"), pushAlarms());
    }

    @Test
    public void noConnectionWithoutTokenTopicsOrNetwork() throws Exception {
        Push push = Push.getInstance(1);
        // Each call lacks one thing: first the token, then the topics, then a network once
        // ConnectivityManager reports none.
        push.connectToServer(app, "127.0.0.1", "", "topic/none", true);
        push.connectWithPort(app, "127.0.0.1", 1883, "token-none", new String[0], true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        push.connectToServer(app, "127.0.0.1", "token-none", "topic/none", true);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(broadcasts(app, "push.action.PROCESS").isEmpty());
        assertNull(push.getClient());
    }

    @Test
    public void deliversMessagesButNotTheKeepAlivePing() throws Exception {
        connect("token-deliver", "topic/deliver");
        // The first payload matches Push's keep-alive ping, text-jjh, which must not come back as
        // a message.
        publish("topic/deliver", "text-jjh");
        publish("topic/deliver", "hello");

        // Published after the ping payload, hello is found first only if that earlier one was
        // dropped.
        Intent message = awaitBroadcast(app, MESSAGE);
        assertEquals("topic/deliver", message.getStringExtra("org.eclipse.paho.android.service.dm.Push_MqttTopic"));
        assertEquals("hello", message.getStringExtra("org.eclipse.paho.android.service.dm.Push_MqttMessage"));
        assertEquals(packageName, message.getPackage());
        assertEquals(1, broadcasts(app, MESSAGE).size());
    }

    @Test
    public void reconnectsFromTheSavedConfigAndPingsAtMostEvery18Minutes() throws Exception {
        MQTTConfig.a(app, BROKER, "token-alive", new String[] {"topic/alive"}, 1);
        check();
        runStartedConnectionService();

        // The listener's callback runs on Paho's thread; the blocking queue hands payloads to the
        // test thread.
        BlockingQueue<String> pings = new ArrayBlockingQueue<>(10);
        MqttClient listener = client("listener-alive");
        listener.subscribe("topic/alive", 2, (topic, message) -> pings.add(new String(message.getPayload())));
        // Waiting past a second lets the next check through the receiver's one-a-second limit.
        Thread.sleep(1100);
        check();
        assertEquals("text-jjh", pings.poll(10, TimeUnit.SECONDS));
        Thread.sleep(1100);
        check();
        // This check passes the rate limit but falls within 18 minutes of the last ping, so
        // nothing arrives in 2 s.
        assertNull(pings.poll(2, TimeUnit.SECONDS));
        assertTrue(broadcasts(app, MESSAGE).isEmpty());
        listener.disconnect();
        listener.close();
    }

    @Test
    public void aLostConnectionAsksForACheckAndComesBack() throws Exception {
        connect("token-lost", "topic/lost");
        shadowOf(app).clearStartedServices(); // Paho's client starts its own service on connect.
        // The broker drops a session when another client takes its id.
        MqttClient usurper = client("token-lost");
        // Losing the session makes Push broadcast a check itself.
        awaitBroadcast(app, "push.action.CHECK_CONNECTION");
        assertFalse(Push.getInstance(1).isConnected());
        usurper.disconnect();
        usurper.close();

        // The check starts the connection service, which the host runs.
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the first connect's TOKEN_UPDATE, which would otherwise end
        // runStartedConnectionService's wait at once, and resets the message count checked below.
        shadowOf(app).clearBroadcastIntents();
        runStartedConnectionService();
        publish("topic/lost", "back");
        assertEquals("back", awaitBroadcast(app, MESSAGE).getStringExtra("org.eclipse.paho.android.service.dm.Push_MqttMessage"));
        // The half second and idle give a duplicate delivery time to show up.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts(app, MESSAGE).size());
        // Each connect asks for screen-on checks, but one receiver takes them.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.getIntentFilter().hasAction(Intent.ACTION_SCREEN_ON)).count());
    }

    @Test
    public void receiverRules() throws Exception {
        // onReceive is called directly, so its input intents are not recorded; only what the
        // receiver sends, starts or schedules is.
        PushServiceReceiver receiver = new PushServiceReceiver();
        Intent check = new Intent("push.action.CHECK_CONNECTION");

        // Without a saved config the check fails and is tried again by an alarm.
        receiver.onReceive(app, check);
        assertEquals(List.of("push.action.CHECK_CONNECTION"), pushAlarms());
        MQTTConfig.a(app, BROKER, "token-rules", new String[] {"topic/rules"}, 1);
        // Past the one-a-second limit, so the next check is handled and not dropped.
        Thread.sleep(1100);

        // With Play services there and MQTT not enabled, nothing happens.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // With this package installed, GoogleApiAvailability reports Play services available, and
        // the MQTT_ENABLED preference decides.
        shadowOf(app.getPackageManager()).installPackage(playServices);
        receiver.onReceive(app, check);
        assertNull(shadowOf(app).getNextStartedService());
        app.getSharedPreferences("oneChat", Context.MODE_PRIVATE).edit().putBoolean("MQTT_ENABLED", true).commit();
        receiver.onReceive(app, check);
        assertEquals(MqttConnectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // One check a second at most; an unknown action does nothing.
        receiver.onReceive(app, check);
        receiver.onReceive(app, new Intent("push.action.UNKNOWN"));
        assertNull(shadowOf(app).getNextStartedService());
        // Still only the retry alarm from the first check.
        assertEquals(List.of("push.action.CHECK_CONNECTION"), pushAlarms());

        // A process action without a config to save is handed on once, not back and forth.
        receiver.onReceive(app, new Intent("push.action.PROCESS").setPackage(packageName));
        // Five rounds of 100 ms with idling let a forwarded PROCESS broadcast arrive, and repeat
        // if sent back; one recorded broadcast is the receiver's single hand-off.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, broadcasts(app, "push.action.PROCESS").size());
    }

    @Test
    public void daemonComponentsExistAndAskForACheck() throws Exception {
        // Class.forName throws for any listed name without a class, failing the test.
        for (String name : Push.getServiceClassNames()) {
            Class.forName(name);
        }
        MQTTConfig.a(app, BROKER, "token-dm", new String[] {"topic/dm"}, 1);
        new DM1Receiver().onReceive(app, new Intent());
        new DM2Receiver().onReceive(app, new Intent());
        Robolectric.buildService(DMService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> checks = broadcasts(app, "push.action.DM");
        // DM1Receiver, DM2Receiver and DMService each send one.
        assertEquals(3, checks.size());
        for (Intent intent : checks) {
            assertEquals(packageName, intent.getPackage());
        }
        assertEquals(MqttConnectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
