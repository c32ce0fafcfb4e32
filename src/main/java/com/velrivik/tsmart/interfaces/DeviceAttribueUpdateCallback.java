package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.entity.MqttDataRec;
import com.velrivik.tsmart.entity.MqttResponse;

import java.util.List;

/** Attribute reports of MQTT devices (topic tsmart/+/report), delivered on the main thread. */
public interface DeviceAttribueUpdateCallback {
    void onDeviceAttributeUpdate(MqttResponse<List<MqttDataRec>> mqttResponse);
}
