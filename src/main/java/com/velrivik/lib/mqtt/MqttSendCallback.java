/*
 * Receives the MqttCommand after its send completes, with its result set.
 */
package com.velrivik.lib.mqtt;

public interface MqttSendCallback {
    void onSendComplete(MqttCommand mqttCommand);
}
