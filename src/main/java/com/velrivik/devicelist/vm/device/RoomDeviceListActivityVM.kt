/*
 * Unbinds a device through the cloud API and edits the stored comma-separated list of device uids.
 */
package com.velrivik.devicelist.vm.device

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.SPHelper
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * Devices of one room: unbinds a device from the current family and keeps the "new devices" list
 * in step.
 */
class RoomDeviceListActivityVM : BaseViewModel() {
    val unbindLiveData = MutableLiveData<JsonObject>()

    fun unBindDevice(device: TBDevice) {
        showLoading(true)
        // The family id is read from TSmartFamily's current family at call time. The result goes
        // to UnBindDeviceCallback along with unbindLiveData.
        TSmartApi.TSmartDevice().deviceUnbind(
            TSmartApi.TSmartFamily().currentFamily.id, device.deviceUid,
            UnBindDeviceCallback(this, device, unbindLiveData)
        )
    }

    /**
     * Removes the uid from the comma-separated list of newly added devices; whole entries only,
     * so removing "b" from "ab,b" leaves "ab".
     */
    fun updateDeviceUid(deviceUid: String?) {
        if (deviceUid != null) {
            // Every copy of the uid and every empty entry are dropped, so "a,,b,a" without "a"
            // becomes "b". A uid that is not in the list still causes the empty entries to be
            // dropped. A null uid leaves storage untouched.
            SPHelper.setDeviceUid(SPHelper.getDeviceUid().split(",").filter { it.isNotEmpty() && it != deviceUid }.joinToString(","))
        }
    }
}
