/*
 * Scan events from BleManager: each advert, a failure message, or the timed end.
 */
package com.velrivik.lib.ble.callbacks;

import com.velrivik.lib.ble.entity.BleDevice;

public interface BleScanCallback {
    void onBleScan(BleDevice device);

    void onBleScanError(String msg);

    void onBleScanFinish();
}
