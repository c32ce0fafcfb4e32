/*
 * Groups scanned BLE devices under one product; tbProduct must be set before any read.
 */
package com.velrivik.setupnet.entity

import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.entity.BleEntity

/**
 * One row of the scan list: a product and the devices of it found nearby.
 */
class ProductBluetoothEntity {
    lateinit var tbProduct: TBProduct
    var list: MutableList<BleEntity> = mutableListOf()
}
