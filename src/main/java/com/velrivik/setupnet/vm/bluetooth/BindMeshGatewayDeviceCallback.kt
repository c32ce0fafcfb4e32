/*
 * The first step is the same as for a plain mesh device, but the gateway has two MACs: macMesh is
 * used for provisioning, and macWifi is kept for the later cloud add. On provisioning success, the
 * node goes to vm.setNetworkInfo together with the ApWifiInfo. A failure in either step posts on
 * familyDeviceBindLiveDataError.
 */
package com.velrivik.setupnet.vm.bluetooth

import android.util.Log
import com.velrivik.base.utils.CloudErrorDes
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.AppSigMesh
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.OnBindDeviceCallback
import com.velrivik.tsmart.mesh.NodeInfo
import com.velrivik.tsmart.tcp.entity.ApWifiInfo

/**
 * The cloud reserved a unicast address (hex) for a mesh Wi-Fi gateway: the gateway is provisioned
 * into the mesh at that address, then it gets the Wi-Fi and MQTT settings (vm.setNetworkInfo).
 */
class BindMeshGatewayDeviceCallback(
    private val vm: AddSingleBluetoothDeviceActivityVM,
    private val macMesh: String,
    private val serviceData: ByteArray,
    private val macWifi: String,
    private val apWifiInfo: ApWifiInfo
) : HttpFormatCallback<String>() {
    override fun onSuccess(task: IHttpBaseTask?, t: String) {
        val address = t.toInt(16)
        AppSigMesh.instance().provisionDevice(macMesh, serviceData, address, object : OnBindDeviceCallback {
            override fun onComplete(node: NodeInfo) {
                // Results for other mesh addresses are ignored, so only this gateway's node moves
                // the flow on.
                if (node.meshAddress == address) {
                    Log.i("devlog", "gateway joined the mesh")
                    vm.setNetworkInfo(node, macWifi, apWifiInfo)
                }
            }

            override fun onFail(meshAddress: Int, errorCode: Int) {
                // A mesh failure posts an empty message; its errorCode is not passed on.
                if (meshAddress == address) vm.familyDeviceBindLiveDataError.postValue("")
            }
        })
    }

    override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String) {
        vm.familyDeviceBindLiveDataError.postValue(CloudErrorDes.getErrorDes(code, msg))
    }
}
