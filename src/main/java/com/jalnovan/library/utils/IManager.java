package com.jalnovan.library.utils;

/** A connection manager (MQTT) that runs in the background and sends data to topics. */
public interface IManager {
    void startManager();

    void stopManager();

    void send(String data, String topic);

    void sendWithThread(String data, String topic);

    void setRelayServer(String ip);

    void notifyConnectionEvent(String event);
}
