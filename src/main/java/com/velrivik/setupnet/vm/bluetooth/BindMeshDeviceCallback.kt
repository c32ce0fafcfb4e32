/*
 * Parses the cloud's answer as a base-16 unicast address and passes the MAC, the service data and
 * that address to AppSigMesh.provisionDevice. The raw text goes on to the success callback. A
 * cloud failure becomes a readable message on familyDeviceBindLiveDataError.
 */
package com.velrivik.setupnet.vm.bluetooth

import com.velrivik.base.utils.CloudErrorDes
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.AppSigMesh
import com.velrivik.tsmart.interfaces.HttpFormatCallback

/**
 * The cloud reserved a unicast address (hex) for a mesh device: the device is provisioned into the
 * mesh at that address, then BindMeshDeviceOnSuccessCallback registers it in the cloud.
 */
class BindMeshDeviceCallback(
    private val vm: AddSingleBluetoothDeviceActivityVM,
    private val mac: String,
    private val serviceData: ByteArray
) : HttpFormatCallback<String>() {
    override fun onSuccess(task: IHttpBaseTask?, t: String) {
        // For example, an answer of "1F" gives address 31.
        AppSigMesh.instance().provisionDevice(mac, serviceData, t.toInt(16), BindMeshDeviceOnSuccessCallback(vm, mac, t))
    }

    override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String) {
        vm.familyDeviceBindLiveDataError.postValue(CloudErrorDes.getErrorDes(code, msg))
    }
}
