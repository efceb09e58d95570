/*
 * Keeps one process-wide MQTT push connection alive and forwards its messages to the app. connect
 * checks its inputs and drops any old client. It then broadcasts the config so PushServiceReceiver
 * can save it, builds an MqttAndroidClient (with a trust store for connect type 2) and starts an
 * asynchronous connect. MqttConnectionListener subscribes every topic once connected, and
 * MqttSubscriptionListener broadcasts the token and topics once subscribed. The callbacks read the
 * shared client, topics and deviceToken fields set by connect. Every failure ends in
 * notifyConnectionLost, whose check broadcast makes PushServiceReceiver try again, and every
 * finished or abandoned attempt calls resetReceiver.
 */
package org.eclipse.paho.android.service.dm;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.android.service.utils.MQTTConfig;
import org.eclipse.paho.android.service.utils.NetworkUtil;
import org.eclipse.paho.android.service.utils.PushLog;
import org.eclipse.paho.android.service.utils.PushTimeUtil;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public final class Push {

	/**
	 * Created on the first getInstance or ensureInstance call. After that the connectType argument
	 * of later calls has no effect.
	 */
	private static Push instance = null;
	/**
	 * Starts at 1883, becomes 8883 in the constructor for connect type 2, and is overwritten by
	 * every connectWithPort call.
	 */
	private int port = 1883;
	private String serverUri;
	private String[] topics;
	private MqttAndroidClient client;
	private PushServiceReceiver screenOnReceiver;
    private String deviceToken = null;
    private static String scheme = "tcp://";
    private int connectType;

	private Push(int connectType) {
		this.connectType = connectType;
		// connect type 2 means SSL
		if(connectType == 2){
			port = 8883;
			scheme = "ssl://";
		}
	}

	/**
	 * Synchronized so that two first callers cannot build two instances. For example,
	 * getInstance(1) followed by getInstance(2) still returns the non-SSL instance.
	 */
	public synchronized static Push getInstance(int connectType) {
		ensureInstance(connectType);
		return instance;
	}
	
	public synchronized static void ensureInstance(int connectType) {
		if(instance == null){
			instance = new Push(connectType);
		}
	}
	
	public static String[] getServiceClassNames() {
		return new String[] { MqttService.class.getCanonicalName(), DM1Receiver.class.getCanonicalName(), DMService.class.getCanonicalName(), DM2Receiver.class.getCanonicalName() };
	}

	/**
	 * The server URI must already carry its scheme and port. The client is created with
	 * deviceToken as its client id, and the callbacks later use the topics and token stored here.
	 */
	private void connect(Context context, String serverUri, String deviceToken, String[] topics, boolean cleanSession) {
		try {
			if (connectType == 2
					&& serverUri.contains(String.valueOf(port))) {
				serverUri = serverUri
						.replace(String.valueOf(port), String.valueOf(8883));
			}

			PushLog.a(true, context.getPackageName());
			// The guards run in this order: invalid parameters, an already connected client, then
			// NetworkUtil.a returning -1. Each one returns without touching the existing client.
			if (topics == null || topics.length == 0 || TextUtils.isEmpty(deviceToken)) {
				PushLog.b("Invalid params, return");
                resetReceiver();
				return;
			} else if (isConnected()) {
				PushLog.b("Mqtt is connected already, return");
                resetReceiver();
				return;
			} else if (NetworkUtil.a(context) == -1) {
				PushLog.b("no available network, return");
                resetReceiver();
				return;
			} else if (null != client) {
				PushLog.a("Release resources");
				releaseResources();
			}

			MqttCallback callback = new MqttCallbackHandler(context);
			IMqttActionListener listener = new MqttConnectionListener(context);
			// Stored before connecting because the listener callbacks read these fields when they
			// fire later.
			this.topics = topics;
			this.deviceToken = deviceToken;

            MemoryPersistence dataStore = new MemoryPersistence();

			// Sent before the client is built. PushServiceReceiver saves these values through
			// MQTTConfig.a, and loadConfig later reads them back under the same package-prefixed
			// keys.
			broadcastConfig(context, serverUri, deviceToken, topics, connectType);
			client = new MqttAndroidClient(context, serverUri, deviceToken, dataStore);
			client.setCallback(callback);
			MqttConnectOptions options = new MqttConnectOptions();

			// Builds an empty PKCS12 store (load with null creates it) holding only the bundled CA
			// certificate. The TLS handshake then accepts only servers whose chain ends in that
			// certificate.
			if (connectType == 2) {
				InputStream stream = context.getAssets().open(
						"onechat_for_mqtt_ca.crt");
				CertificateFactory certificateFactory = CertificateFactory
						.getInstance("X.509");
				Certificate trustedCertificate;
				try {
					trustedCertificate = certificateFactory
							.generateCertificate(stream);
				} finally {
					// Closed in finally so the asset stream is released even when certificate
					// parsing throws.
					stream.close();
				}
				KeyStore trustedCertificateKeyStore = KeyStore.getInstance(
						"PKCS12", "BC");
				trustedCertificateKeyStore.load(null, null);
				trustedCertificateKeyStore.setCertificateEntry("trust",
						trustedCertificate);
				TrustManagerFactory trustManagerFactory = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trustManagerFactory.init(trustedCertificateKeyStore);
				SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, trustManagerFactory.getTrustManagers(),
						null);
				options.setSocketFactory(sslContext.getSocketFactory());
			}

			options.setPassword("YOUR_MQTT_PASSWORD".toCharArray());
			options.setUserName("YOUR_MQTT_USERNAME");

			// Both values are in seconds: the connect attempt gives up after 45 and the keep-alive
			// interval is 90.
			options.setConnectionTimeout(45);
			options.setKeepAliveInterval(90);
			options.setCleanSession(cleanSession);

            // Returns at once. The outcome arrives later in MqttConnectionListener.onSuccess or
            // onFailure.
            client.connect(options, "", listener);
            client.setTraceEnabled(false);

			// Registered once on the application context, so it outlives the caller's context and
			// is not registered again on later connects.
			if (null == screenOnReceiver) {
				screenOnReceiver = new PushServiceReceiver();
				context.getApplicationContext().registerReceiver(screenOnReceiver, new IntentFilter("android.intent.action.SCREEN_ON"));
			}

		} catch (Exception e) {
			// Any setup failure (asset, key store, TLS or client) releases the partly built client
			// and broadcasts a connection check so another attempt follows.
			PushLog.b("==========================" + e.getMessage());
			releaseResources();
			notifyConnectionLost(context);
		}
	}

    public void connectWithPort(Context context, String ipAddress, int port, String deviceToken, String[] topics, boolean cleanSession) {
        this.port = port;
		this.serverUri = scheme + ipAddress + ":" + this.port;
		connect(context, this.serverUri, deviceToken, topics, cleanSession);
    }
	
	/**
	 * Wraps one topic in an array and always asks for port 1883. For connect type 2, connect then
	 * rewrites it to 8883.
	 */
	public void connectToServer(Context context, String ipAddress, String deviceToken, String topic, boolean cleanSession) {
		connectWithPort(context,ipAddress, 1883, deviceToken, new String[]{topic}, cleanSession);
	}
	

	/**
	 * Reconnects from saved config with cleanSession false. A missing URI, a missing token or a
	 * missing topic set stops the attempt.
	 */
	void loadConfig(Context context) {
		String packageName = context.getPackageName();
		Map<String,Object> config = MQTTConfig.a(context);
		
		serverUri =  (String) config.get(packageName + ".KEY_SERVER_URI");
		deviceToken = (String) config.get(packageName + ".KEY_DEVICE_TOKEN");
		HashSet<String> topics = (HashSet<String>) config.get(packageName + ".KEY_TOPICS");
		
		if (TextUtils.isEmpty(serverUri) || TextUtils.isEmpty(deviceToken)|| null == topics) {
			resetReceiver();
			PushLog.b("config is empty");
		} else {
			String[] topicArray = new String[topics.size()];
			this.topics = topics.toArray(topicArray);
			connect(context, serverUri, deviceToken, this.topics, false);
		}
	}
	
	/**
	 * Keys are prefixed with the package name and the broadcast is limited to this package.
	 * PushServiceReceiver stores the values when it sees KEY_SAVE_CONFIG.
	 */
	private void broadcastConfig(Context context, String serverUri, String deviceToken, String[] topics, int connectType) {
		String packageName = context.getPackageName();
		Intent intent = new Intent("push.action.PROCESS");
		intent.putExtra( packageName + ".KEY_SAVE_CONFIG", true);
		intent.putExtra(  packageName + ".KEY_SERVER_URI", serverUri);
		intent.putExtra(  packageName + ".KEY_DEVICE_TOKEN", deviceToken );
		intent.putExtra(  packageName + ".KEY_TOPICS", topics);
		intent.putExtra(  packageName + ".KEY_CONNECT_MQTT_TYPE", connectType);
		intent.setPackage(packageName);
		context.sendBroadcast(intent);
	}

	/**
	 * PushServiceReceiver treats this action as a connection check, subject to its one-second
	 * throttle.
	 */
	private void notifyConnectionLost(Context context) {
		Intent intent = new Intent("push.action.CHECK_CONNECTION");
		context.sendBroadcast(intent);
        resetReceiver();
		PushLog.b("......notifyConnectionLost......");
	}


	/**
	 * Exceptions are swallowed, including one from a null client, so every failure path can call
	 * this without guarding.
	 */
	private void releaseResources() {
		try {
			client.unregisterResources();
			client.close();
			client.disconnect();
		} catch (Exception e) {
			
		}
	}

	/**
	 * Returns false when there is no client or the client throws.
	 */
	boolean isConnected() {
		boolean result = false;
		try {
			result = client.isConnected();
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Keeps the application context so that callbacks arriving after the caller is gone don't hold
	 * an Activity.
	 */
	private class MqttCallbackHandler implements MqttCallback {

		private Context context;

		private MqttCallbackHandler(Context context) {
			super();
			this.context = context.getApplicationContext();
		}

		@Override
		public void messageArrived(String topic, MqttMessage msg) throws Exception {
			try {
				// Messages are decoded as UTF-8 and rebroadcast only within this package, with the
				// topic and text as extras.
				String content = new String(msg.getPayload(), "UTF-8");
				// "text-jjh" is the keep-alive ping payload and is not forwarded
				if (!content.equals("text-jjh")) {
					Intent intent = new Intent("org.eclipse.paho.android.service.dm.Push_PushReceiver");
					intent.putExtra("org.eclipse.paho.android.service.dm.Push_MqttTopic", topic);
					intent.putExtra("org.eclipse.paho.android.service.dm.Push_MqttMessage", content);
					intent.setPackage(context.getPackageName());
					context.sendBroadcast(intent);
					PushLog.b(topic + ":" + content);
				}
			} catch (Exception e) {
				PushLog.b("==========================" + e.getMessage());
			}
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken tk) {
			try {
				PushLog.b("=======" + tk.getMessage().toString());
			} catch (Exception e) {
				PushLog.b("==========================" + e.getMessage());
			}
		}

		@Override
		public void connectionLost(Throwable throwable) {
			// Every loss, with or without a cause, leads to a connection check broadcast.
			if (null == throwable) {
				PushLog.b("Connection lost: null");
			} else {
				throwable.printStackTrace();
				PushLog.b("Connection lost:" + throwable.getMessage());
			}
			notifyConnectionLost(context);
		}
	}

	private class MqttConnectionListener implements IMqttActionListener {
		
		private Context context;

		private MqttConnectionListener(Context context) {
			super();
			this.context = context.getApplicationContext();
		}

		@Override
		public void onSuccess(IMqttToken asyncActionToken) {
			PushLog.a("Connect to mqtt server success");
			// The client field may have been cleared or replaced since the connect started, so it
			// is checked again here.
			if (null == client) {
				PushLog.b("Connect success, but null == mqttClient, return");
				notifyConnectionLost(context);
			} else {
				client.registerResources(context);
				try {
					PushLog.a("Start to subscribe topic : " + deviceToken);
					
					// Every topic is subscribed at QoS 2, and the QoS array is sized to match the
					// topics array.
					int qos[] = new int[topics.length];  
					Arrays.fill(qos, 2);
					IMqttActionListener listener = new MqttSubscriptionListener(context);
					client.subscribe(topics, qos, "", listener);
				} catch (Exception e) {
					try {
						PushLog.b("Subscribe:" + deviceToken + " exception:" + e.getMessage());
						e.printStackTrace();
						// A failed subscribe request disconnects the client, so the next check
						// starts a fresh connect instead of keeping a client with no
						// subscriptions.
						client.disconnect();
					} catch (Exception ex) {
						PushLog.b("==========================" +  ex.getMessage());
					}
					notifyConnectionLost(context);
				}
			}
		}
		@Override
		public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
			PushLog.b("mqtt connect onFailure : " + (null == exception ? "null" : exception.getCause()));
			notifyConnectionLost(context);
		}
	}
	
	private class MqttSubscriptionListener implements IMqttActionListener  {

        private Context context;

        private MqttSubscriptionListener(Context context) {
            super();
            this.context = context.getApplicationContext();
        }

        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            try {
                PushLog.a("subscribe topic success");

                // Called with 60000 ms and 600000 ms once the subscription is confirmed.
                PushTimeUtil.a(context, 60000L);
                PushTimeUtil.b(context, 600000L);



                // The client id is the deviceToken the client was built with. It is sent, with the
                // subscribed topics, to receivers in this package.
                String clientId = asyncActionToken.getClient().getClientId();
                String[] topics= asyncActionToken.getTopics();

                Intent intent = new Intent("org.eclipse.paho.android.service.dm.PushServiceReceiver_TokenUpdate");
                intent.putExtra("org.eclipse.paho.android.service.dm.PushServiceReceiver_Token", clientId);
                intent.putExtra("org.eclipse.paho.android.service.dm.PushServiceReceiver_Topics", topics);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            } catch (Exception e) {
                PushLog.b("==========================" +  e.getMessage());
            } finally {
                // Runs whether or not the broadcast succeeded, which ends this connect attempt.
                resetReceiver();
            }
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            try {
                PushLog.b("mqtt subscribe onFailure :" + (null == exception ? "null" : exception.getMessage()));
                // The client is disconnected before the check broadcast so the next attempt
                // reconnects from scratch.
                client.disconnect();
            } catch (Exception e) {
                PushLog.b(e.getMessage());
            }
            notifyConnectionLost(context);
		}		
	}

    private void resetReceiver() {
        PushServiceReceiver.reset();
    }

    /**
     * Used by PushServiceReceiver.publishPing; returns null before the first connect.
     */
    MqttAndroidClient getClient() {
        return client;
    }
}
