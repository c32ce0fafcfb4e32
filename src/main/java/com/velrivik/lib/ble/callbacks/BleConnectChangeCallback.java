package com.velrivik.lib.ble.callbacks;

/** Connection state of BleManager's device, on the main thread: 1 = connected (services discovered), 0 = disconnected or connect timed out. */
public interface BleConnectChangeCallback {
    void onConnectChange(int status);
}
