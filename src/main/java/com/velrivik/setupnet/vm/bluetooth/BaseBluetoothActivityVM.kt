package com.velrivik.setupnet.vm.bluetooth

import com.velrivik.base.BaseViewModel

/**
 * Base of the view models behind BaseBluetoothActivity screens (screens that need location
 * permission and Bluetooth before they scan).
 */
open class BaseBluetoothActivityVM : BaseViewModel()
