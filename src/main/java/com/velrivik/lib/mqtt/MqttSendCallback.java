package com.velrivik.lib.mqtt;

/** Called on the main thread once a publish has been delivered to the broker, or has failed. */
public interface MqttSendCallback {
    void onSendComplete(MqttCommand mqttCommand);
}
