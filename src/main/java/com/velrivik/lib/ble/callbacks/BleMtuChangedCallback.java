/*
 * Outcome of BleManager.requestMtu: a success flag, the MTU reported and the GATT status.
 */
package com.velrivik.lib.ble.callbacks;

public interface BleMtuChangedCallback {
    void onMtuChanged(boolean isSuccess, int mtu, int status);
}
