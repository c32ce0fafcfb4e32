/*
 * Holds the node, the Wi-Fi MAC and the network info from the provisioning step. On success it
 * hands the MAC and node to meshGatewayAdd. On failure it logs the error code and posts an empty
 * message on familyDeviceBindLiveDataError.
 */
package com.velrivik.setupnet.vm.bluetooth

import android.util.Log
import com.velrivik.tsmart.interfaces.OnSetNetworkInfoCallback
import com.velrivik.tsmart.mesh.NodeInfo
import com.velrivik.tsmart.tcp.entity.ApWifiInfo

/**
 * The mesh gateway took the Wi-Fi and MQTT settings: it is added to the family in the cloud
 * (vm.meshGatewayAdd); a refusal fails the bind.
 */
class SetNetworkInfoCallback(
    private val vm: AddSingleBluetoothDeviceActivityVM,
    private val nodeInfo: NodeInfo,
    private val macWifi: String,
    private val apWifiInfo: ApWifiInfo
) : OnSetNetworkInfoCallback {
    override fun onSuccess(meshAddress: Int) {
        Log.i("devlog", "gateway got Wi-Fi ${apWifiInfo.ssid}")
        vm.meshGatewayAdd(macWifi, nodeInfo)
    }

    override fun onFail(meshAddress: Int, errorCode: Int) {
        Log.i("devlog", "gateway refused Wi-Fi ${apWifiInfo.ssid}: $errorCode")
        vm.familyDeviceBindLiveDataError.postValue("")
    }
}
