/*
 * Keeps one MQTT connection alive for a client id. startManager runs a background loop that, every
 * few seconds, connects the Paho client when it is missing or disconnected and subscribes to the
 * client's own topic. Incoming messages pass through an inner callback to the registered
 * OnMessageArrivedListener, and the send methods publish at QoS 0 only while connected. The client
 * reference is shared between the loop thread, sender threads and callers, so it is volatile and
 * is checked for null before use. stopManager ends the loop, then disconnects and releases the
 * client.
 */
package com.jalnovan.library.utils;

import android.util.Log;

import com.jalnovan.library.api.Cons;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 *
 * MQ管理类
 *
 */
public class JalnoVanMqttManager implements IManager {
    /**
     * Holds one QoS per entry of topics, so its length must match topics; both entries mean
     * at-most-once delivery.
     */
    private static final int[] QOS_VALUES = {0, 0};
    private static JalnoVanMqttManager instance = null;

    String clientId = null;
    /**
     * Condition of the background loop; it is volatile so the write in stopManager is seen by the
     * loop thread.
     */
    private volatile boolean isWorking = false;
    private String[] topics = null;
    private volatile MqttClient mqttClient = null;
    private boolean isCreated = false;
    private OnMessageArrivedListener onMessageArrivedListener = null;
    private MemoryPersistence persistence = new MemoryPersistence();
    public static String msgCenter = "VirtualTopic.pm.Local";

    @Override
    public void setRelayServer(String ip) {
    }

    private JalnoVanMqttManager(String clientId) {
        this.clientId = clientId;
            // Both topic slots hold the same name, clientId + "-CP-MQ"; for example, client "d42"
            // subscribes to "d42-CP-MQ".
            this.topics = new String[2];
            this.topics[0] = this.clientId + "-CP-MQ";
            this.topics[1] = this.clientId + "-CP-MQ";
    }

    /**
     * Only the first call's clientId takes effect; later calls return the existing instance
     * whatever id they pass.
     */
    public static JalnoVanMqttManager getInstance(String clientId) {
        if (instance == null) {
            instance = new JalnoVanMqttManager(clientId);
        }
        return instance;
    }

    @Override
    public void startManager() {
        // Each call starts a new loop thread. Because checkMq also sleeps 5 seconds, one reconnect
        // round takes at least 10 seconds, while a healthy connection is checked every 5 seconds.
        isWorking = true;
        new Thread(){
            @Override
            public void run() {
                while (isWorking) {
                    if (mqttClient == null) {
                        Log.e("mqttClient","1111111111");
                        checkMq();
                    } else if (!mqttClient.isConnected()) {
                        Log.e("mqttClient","222222222");
                        checkMq();
                    }
                    try {
                        Thread.sleep(5000);
                        Log.e("mqttClient","sleep 5000");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Copies mqttClient to a local because createClient may clear the field. If subscribing fails,
     * the client is disconnected but kept, so the next loop round sees it disconnected and
     * reconnects the same object.
     */
    private void checkMq() {
        Log.e("mqttClient","33333333333333");
        notifyConnectionEvent("connecting");
        isCreated = createClient();
        MqttClient client = mqttClient;
        if (isCreated && client != null) {
            Log.e("mqttClient","555555555555");
            try {
                client.subscribe(topics, QOS_VALUES);
                notifyConnectionEvent("connected");
            } catch (MqttException e2) {
                if (client.isConnected()) {
                    try {
                        client.disconnect();
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }
                e2.printStackTrace();
            }
        }
        try {
            Thread.sleep(5000);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing while no client exists; otherwise subscribes at the library's default QoS.
     */
    public void subscribe(String topic) throws MqttException {
        if (mqttClient != null) {
            mqttClient.subscribe(topic);
        }
    }

    public void unsubscribe(String topic) throws MqttException {
        if (mqttClient != null) {
            mqttClient.unsubscribe(topic);
        }
    }

    @Override
    public void notifyConnectionEvent(String event) {
        Log.e("ConnectionEvent", "ConnectionEvent==>>" + event);
    }

    @Override
    public void send(String data, String topic) {
        if (mqttClient != null && mqttClient.isConnected()) {
            try {
                mqttClient.publish("checkUser", data.getBytes(), 0, false);
                Log.e("mqttClient",data);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendConnectLoc(String msgCenterTopic,String data, String topic) {
        if (mqttClient != null && mqttClient.isConnected()) {
            try {
                mqttClient.publish(msgCenterTopic, data.getBytes(), 0, false);
                Log.e("mqttClient",msgCenterTopic +";"+data);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 以多线程方式发送
     *
     * @param msgCenterTopic
     * @param data
     * @param topic
     */
    public void sendWithThread(final String msgCenterTopic,final String data, final String topic) {
        // Publishes on a new thread so the caller does not wait on network I/O; any exception is
        // only printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    sendConnectLoc(msgCenterTopic,data, topic);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void sendWithThread(final String data, final String topic) {
        new Thread() {
            @Override
            public void run() {
                try {
                    send(data, topic);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void stopManager() {
        // Clearing the flag ends the loop after its current sleep. The finally block closes and
        // clears the client even if disconnect throws, so a later startManager builds a new one.
        this.isWorking = false;
        if (mqttClient != null) {
            try {
                mqttClient.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(mqttClient);
                mqttClient = null;
            }
        }
    }

    /**
     * Reuses an existing client object if there is one, or else creates one with in-memory
     * persistence. It connects with a clean session, user name equal to clientId and password from
     * Cons, waiting up to 10 seconds and keeping alive every 20 seconds.
     */
    private boolean createClient() {
        try {
            Log.e("mqttClient","createClient");
            String userName = clientId;
            String password = Cons.INSTANCE.getMQTT_PWD();
            String brokerUrl = Cons.INSTANCE.getMQTT_URL();
            if (mqttClient == null) {
                mqttClient = new MqttClient(brokerUrl, clientId, persistence);
            }
            MqttConnectOptions connectOptions = new MqttConnectOptions();
            connectOptions.setCleanSession(true);
            connectOptions.setUserName(userName);
            connectOptions.setPassword(password.toCharArray());

            connectOptions.setConnectionTimeout(10);
            connectOptions.setKeepAliveInterval(20);

            System.out.println("Connecting to broker: " + brokerUrl);
            mqttClient.connect(connectOptions);
            // The callback is installed only after a successful connect, and a new handler
            // replaces the old one on each reconnect.
            mqttClient.setCallback(new MqttCallbackHandler());

        } catch (MqttException e) {
            // On failure the client is closed and cleared so the next round starts from a new
            // object, and returning false skips subscribing.
            e.printStackTrace();
            closeQuietly(mqttClient);
            mqttClient = null;
            return false;
        }
        return true;
    }

    /**
     * Close errors are printed and swallowed so the cleanup paths never throw.
     */
    private void closeQuietly(MqttClient client) {
        if (client == null) {
            return;
        }
        try {
            client.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * connectionLost only logs; recovery depends on the polling loop finding isConnected false.
     */
    class MqttCallbackHandler implements MqttCallback {

        @Override
        public void connectionLost(Throwable throwable) {
            Log.e("connectionLost","connectionLost");
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
            Log.e("deliveryComplete","deliveryComplete");
        }

        @Override
        public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
            // Runs on Paho's callback thread; with no listener set, the message is discarded.
            if (onMessageArrivedListener != null) {
                onMessageArrivedListener.messageArrived(topic, mqttMessage);
            }
        }
    }

    public void setOnMessageArrivedListener(OnMessageArrivedListener onMessageArrivedListener) {
        this.onMessageArrivedListener = onMessageArrivedListener;
    }

    public  interface OnMessageArrivedListener {
        public void messageArrived(String topic, MqttMessage mqttMessage);
    }

    /**
     * @return 返回的是该mqtt客户端是否处于连接状态
     */
    public boolean isConnected() {
        return mqttClient != null && mqttClient.isConnected();
    }
}
