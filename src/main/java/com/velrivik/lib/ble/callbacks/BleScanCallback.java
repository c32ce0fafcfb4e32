package com.velrivik.lib.ble.callbacks;

import com.velrivik.lib.ble.entity.BleDevice;

/** Scan events of BleManager, on the main thread. */
public interface BleScanCallback {
    void onBleScan(BleDevice device);

    void onBleScanError(String msg);

    /** The scan time given to startScan has run out. */
    void onBleScanFinish();
}
