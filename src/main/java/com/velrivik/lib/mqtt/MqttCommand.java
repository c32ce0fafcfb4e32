/*
 * Holds a publish's topic and payload, fixed at construction, plus a result that the sender fills
 * in afterwards.
 */
package com.velrivik.lib.mqtt;

/** One publish made by AppMqtt: topic, JSON payload, and result (0 = delivered, else the MQTT reason code). */
public class MqttCommand {
    private final String topic;
    private final String payload;
    /**
     * Stays -1 until setResult is called.
     */
    private int result = -1;

    public MqttCommand(String topic, String payload) {
        this.topic = topic;
        this.payload = payload;
    }

    public String getTopic() {
        return topic;
    }

    public String getPayload() {
        return payload;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
