/*
 * Receives attribute updates as one MQTT envelope whose data is a list of MqttDataRec.
 */
package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.entity.MqttDataRec;
import com.velrivik.tsmart.entity.MqttResponse;

import java.util.List;

public interface DeviceAttribueUpdateCallback {
    void onDeviceAttributeUpdate(MqttResponse<List<MqttDataRec>> mqttResponse);
}
