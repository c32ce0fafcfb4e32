package com.velrivik.lib.ble.callbacks;

import com.velrivik.lib.ble.entity.BleData;

/** A notification received from the connected device, on the main thread. */
public interface BleReceiveDataCallback {
    void onBleReceive(BleData data);
}
