/*
 * Receives each notification BleManager gets, tagged with its service and characteristic UUIDs.
 */
package com.velrivik.lib.ble.callbacks;

import com.velrivik.lib.ble.entity.BleData;

public interface BleReceiveDataCallback {
    void onBleReceive(BleData data);
}
