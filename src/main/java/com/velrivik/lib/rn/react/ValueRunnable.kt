/*
 * Singleton task that packs and writes one value-request frame; it can be posted to a handler or
 * run directly.
 */
package com.velrivik.lib.rn.react

import com.velrivik.lib.ble.BleManager
import com.velrivik.lib.ble.entity.BleData
import com.velrivik.tsmart.utils.BlePackageUtil

/** Asks the connected BLE device for all its values: a 0x82 frame with no payload. */
object ValueRunnable : Runnable {
    override fun run() {
        // Written to the write characteristic of BlePackageUtil's service.
        BleManager.instance().send(BleData().apply {
            uuidServices = BlePackageUtil.UUID_SERVICE
            uuidCharacteristic = BlePackageUtil.UUID_WRITE
            data = BlePackageUtil.instance.onPacking(0x82, byteArrayOf())
        })
    }
}
