package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.entity.DeviceOnlineStatus;

import java.util.List;

/** Online/offline reports of MQTT devices (topic tsmart/+/online), delivered on the main thread. */
public interface DeviceOnlineStatusCallback {
    void onlineStatusChange(List<DeviceOnlineStatus> onlineStatusList);
}
