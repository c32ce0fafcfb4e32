/*
 * Connection status from BleManager on the main thread: 1 ready, 0 closed.
 */
package com.velrivik.lib.ble.callbacks;

public interface BleConnectChangeCallback {
    void onConnectChange(int status);
}
