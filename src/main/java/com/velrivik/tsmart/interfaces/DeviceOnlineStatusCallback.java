/*
 * Receives a batch of device online reports in a single call.
 */
package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.entity.DeviceOnlineStatus;

import java.util.List;

public interface DeviceOnlineStatusCallback {
    void onlineStatusChange(List<DeviceOnlineStatus> onlineStatusList);
}
