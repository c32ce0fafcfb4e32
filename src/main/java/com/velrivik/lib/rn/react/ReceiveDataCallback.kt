/*
 * Singleton that passes the raw bytes of every BLE notification to the shared BlePackageUtil
 * instance for parsing.
 */
package com.velrivik.lib.rn.react

import com.velrivik.lib.ble.callbacks.BleReceiveDataCallback
import com.velrivik.lib.ble.entity.BleData
import com.velrivik.tsmart.utils.BlePackageUtil

/** BLE notify data goes to the packet parser, which hands whole packets to its callbacks. */
object ReceiveDataCallback : BleReceiveDataCallback {
    override fun onBleReceive(data: BleData) {
        BlePackageUtil.instance.onParsePackage(data.data)
    }
}
