/*
 * Handles a successful unbind response by passing the device's uid to the room view model's
 * updateDeviceUid and then to the base HttpUICallback, which was given the LiveData.
 */
package com.velrivik.devicelist.vm.device

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.TBDevice

class UnBindDeviceCallback(
    private val vm: RoomDeviceListActivityVM,
    private val tbDevice: TBDevice,
    data: MutableLiveData<JsonObject>
) : HttpUICallback<JsonObject>(data) {
    override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
        // The view model is updated before the base handler processes the response.
        vm.updateDeviceUid(tbDevice.deviceUid)
        super.onSuccess(iHttpBaseTask, t)
    }
}
