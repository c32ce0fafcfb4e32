package com.velrivik.setupnet.vm.bluetooth

import android.util.Log
import com.velrivik.tsmart.interfaces.OnBindDeviceCallback
import com.velrivik.tsmart.mesh.NodeInfo

/**
 * unicastAddrHex is the expected mesh address as a hex string. Only events for that address are acted on.
 */
class BindMeshDeviceOnSuccessCallback internal constructor(
    private val vm: AddSingleBluetoothDeviceActivityVM,
    private val mac: String,
    private val unicastAddrHex: String
) : OnBindDeviceCallback {
    override fun onComplete(node: NodeInfo) {
        if (node.meshAddress == unicastAddrHex.toInt(16)) {
            Log.i("devlog", "加入mesh网络成功")
            vm.addMeshNode(mac, node)
        }
    }

    override fun onFail(meshAddress: Int, errorCode: Int) {
        Log.i("devlog", "加入mesh网络失败")
        if (meshAddress == unicastAddrHex.toInt(16)) {
            // Failure posts an empty message.
            vm.familyDeviceBindLiveDataError.postValue("")
        }
    }
}
