/*
 * Backs a device settings screen: it holds one device record and runs its unbind, rename,
 * firmware-version and detail requests, exposing results through LiveData fields for the screen to
 * observe. init must run first, since it resolves the device from its id, sets the demo flag and
 * fetches details. Every action after that reads mTBDevice and returns early in demo mode.
 * Unbinding picks a route by the device's line type, and each successful route removes the device
 * uid from the list kept by SPHelper. getDeviceDetail replaces mTBDevice with the server copy, so
 * later calls use the refreshed record.
 */
package com.velrivik.devicelist.vm.more

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.ToastUtils
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.AppSigMesh
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateVersion
import com.velrivik.tsmart.cloud.entity.LineTypeEnum
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.entity.MqttData
import com.velrivik.tsmart.interfaces.OnDeviceVersionCallback
import com.velrivik.tsmart.interfaces.TSmartApi

class MoreViewModel : BaseViewModel() {
    /**
     * Null until init finds the device, and stays null if the id is unknown; the requests below
     * then pass a null id or uid through.
     */
    var mTBDevice: TBDevice? = null
    /**
     * When true, unBindDevice, modifyDeviceName, checkNewVersion and getDeviceDetail return at
     * once without sending any request.
     */
    var isDemo = false
    val unbindLiveData = MutableLiveData<JsonObject>()
    val modifyNameLiveData = MutableLiveData<String>()
    val checkVersionLiveData = MutableLiveData<List<FirmwareUpdateVersion>>()
    val meshNewVersionLiveData = MutableLiveData<Boolean>()
    val deviceDetailInfo = MutableLiveData<TBDevice>()

    /**
     * 初始化参数
     */
    fun init(devicesId: String?, isDemo: Boolean) {
        mTBDevice = TSmartApi.TSmartDevice()?.getDeviceByDeviceId(devicesId)
        // Set before getDeviceDetail, because that method checks this flag first.
        this.isDemo = isDemo
        getDeviceDetail()
    }

    /**
     * 获取当前家庭信息
     */
    fun getFamily(): FamilyEntity {
        return TSmartApi.TSmartFamily().currentFamily
    }

    /**
     * 解绑设备
     */
    fun unBindDevice() {
        // Demo mode returns before showLoading, so no loading state is raised.
        if (isDemo) {
            return
        }
        showLoading(true)
        // A null mTBDevice gives a null lineType, which matches none of the three values compared
        // below and so takes the final MQTT branch.
        val lineType = mTBDevice?.lineType
        //mesh设备
        if (lineType == LineTypeEnum.BLE_SIG_MESH.value) {
            // Mesh node: the cloud deletion goes first, and only on its success is the node kicked
            // out of the mesh by its unicast address.
            TSmartApi.TSmartMesh().deleteMeshNode(
                mTBDevice?.deviceId,
                object : HttpUICallback<JsonObject>(unbindLiveData) {
                    override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                        mTBDevice?.let {
                            // The local uid is removed before super.onSuccess runs.
                            updateDeviceUid(it.deviceUid)
                            // 将SMART设备从mesh网络中删除，恢复出厂
                            AppSigMesh.instance()
                                .kickOut(it.unicastAddr, null)
                        }
                        super.onSuccess(iHttpBaseTask, t)
                    }
                })
        }
        //mesh网关
        else if (lineType == LineTypeEnum.WIFI_BLE_SIG_MESH.value) {
            // Gateway removal is keyed by the current mesh UUID, the gateway uid and the current
            // family id, not by the device id.
            TSmartApi.TSmartMesh().meshGatewayRemove(
                AppSigMesh.instance().meshInfo.meshUUID,
                mTBDevice?.gatewayUid,
                getFamily().id,
                object : HttpUICallback<JsonObject>(unbindLiveData) {
                    override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                        mTBDevice?.let {
                            updateDeviceUid(it.deviceUid)
                        }
                        super.onSuccess(iHttpBaseTask, t)
                    }
                })
        }
        //wifi
        else if (lineType == LineTypeEnum.WIFI_BLUETOOTH.value) {
            TSmartApi.TSmartDevice()
                ?.deviceUnbind(getFamily().id, mTBDevice?.deviceUid, object : HttpUICallback<JsonObject>(unbindLiveData) {
                    override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                        updateDeviceUid(mTBDevice?.deviceUid)
                        super.onSuccess(iHttpBaseTask, t)
                    }
                })
        }
        //其他WiFi
        else {
            // 通过MQTT通知设备重置
            val data = MqttData()
            data.cmd = 131
            val cmd: MutableList<TBAttribute> = ArrayList<TBAttribute>()
            val tbAttribute: TBAttribute = TBAttribute.newTBAttribute()
            tbAttribute.i = 17
            tbAttribute.t = DataTypeEnum.VARCHAR.value
            tbAttribute.v = "Data Restore"
            cmd.add(tbAttribute)
            data.command = cmd
            // The reset is sent over MQTT and the cloud unbind below starts right away; it does
            // not wait for this callback, which only logs.
            AppMqtt.instance().sendDataPoint(mTBDevice, data.command) {
                Log.i("jdoe", "重置发送成功")
            }
            TSmartApi.TSmartDevice()
                ?.deviceUnbind(getFamily().id, mTBDevice?.deviceUid, object : HttpUICallback<JsonObject>(unbindLiveData) {
                    override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                        updateDeviceUid(mTBDevice?.deviceUid)
                        super.onSuccess(iHttpBaseTask, t)
                    }
                })
        }
    }

    /**
     * 更新DeviceUid
     */
    private fun updateDeviceUid(deviceUid: String?) {
        // A null uid leaves the stored list untouched.
        if (deviceUid != null) {
            var oldDeviceUid = SPHelper.getDeviceUid()
            // The checks run in order so that a separator is removed with the uid: from stored
            // "a1,b2,c3", uid "b2" matches "b2," and leaves "a1,c3"; uid "c3" has no trailing
            // comma, matches ",c3" and leaves "a1,b2"; a lone stored "c3" matches only the third
            // case and leaves nothing. If the uid is absent, the stored value is unchanged.
            oldDeviceUid = if (oldDeviceUid.contains("$deviceUid,")) {
                oldDeviceUid.replace("$deviceUid,", "")
            } else if (oldDeviceUid.contains(",$deviceUid")) {
                oldDeviceUid.replace(",$deviceUid", "")
            } else if (oldDeviceUid.contains(deviceUid)) {
                oldDeviceUid.replace(deviceUid, "")
            } else {
                oldDeviceUid
            }
            SPHelper.setDeviceUid(oldDeviceUid)
        }
    }

    /**
     * 修改设备的名字
     */
    fun modifyDeviceName(deviceName: String) {
        if (isDemo) return
        showLoading(true)
        TSmartApi.TSmartDevice()?.modifyDeviceName(
            getFamily().id, mTBDevice?.deviceId, deviceName,
            object : HttpUICallback<JsonObject>() {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                    super.onSuccess(iHttpBaseTask, t)
                    modifyNameLiveData.postValue(deviceName)
                }
            })
    }

    /**
     * 检测新版本
     */
    fun checkNewVersion(isShow: Boolean = false) {
        if (isDemo) return
        // isShow defaults to false, so a background check raises no loading indicator unless the
        // caller asks for one.
        showLoading(isShow)
        mTBDevice?.let { it ->
            //Mesh设备直接从硬件获取
            if (it.lineType == LineTypeEnum.BLE_SIG_MESH.value) {
                AppSigMesh.instance().queryDeviceVersion(
                    it.unicastAddr, object : OnDeviceVersionCallback {
                        override fun onUpper(state: Int) {
                            // State 0 starts the update from firmwareDownloadUrl and returns,
                            // leaving the loading state as it is; -1 shows the already-latest
                            // toast; -1 and any other state then clear loading.
                            when (state) {
                                0 -> {
                                    AppSigMesh.instance().updateSmart(it.firmwareDownloadUrl,
                                        it.unicastAddr)
                                    return
                                }
                                -1 -> ToastUtils.showToast(com.velrivik.tsmart.R.string.tip_device_is_new_version)
                            }
                            showLoading(false)
                        }

                        override fun onResult(versions: List<FirmwareUpdateVersion>?) {
                            // Results from the hardware query go to the same LiveData the cloud
                            // path uses, so observers treat both routes alike.
                            checkVersionLiveData.postValue(versions)
                        }
                    })
            }
            //非Mesh设备
            else {
                // Non-mesh devices ask the cloud by device id; the anonymous callback overrides
                // nothing and only hands checkVersionLiveData to HttpUICallback.
                TSmartApi.TSmartDevice()
                    ?.checkFirmwareVersion(mTBDevice?.deviceId,
                        object : HttpUICallback<List<FirmwareUpdateVersion>>(
                            checkVersionLiveData
                        ) {})
            }
        }
    }

    /**
     * 拼装版本号
     */
    private fun packageVersionToVersionNumber(version: String): Int {
        if (TextUtils.isEmpty(version)) {
            return -1
        }
        val array: Array<String> =
            version.split("\\.".toRegex()).toTypedArray()

        // 入参错误，解析长度不符合预期
        if (array.size < 3) {
            return -1
        }
        return array[0].toInt() shl 16 xor (array[1].toInt() shl 8 xor array[2].toInt())
    }

    /**
     * 获取设备详细信息
     */
    fun getDeviceDetail() {
        if (isDemo) {
            return
        }
        showLoading(true)
        TSmartApi.TSmartDevice()?.getDeviceInfo_210(mTBDevice?.deviceId, object :HttpUICallback<TBDevice>(deviceDetailInfo){
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: TBDevice) {
                super.onSuccess(iHttpBaseTask, t)
                // After super.onSuccess, the cloud copy replaces mTBDevice, so later unbind,
                // rename and version calls use its line type, uids and addresses.
                mTBDevice = t
            }
        })
    }

    fun getDeviceName(deviceId: String?): String? {
        // Looks the name up by id in the local device list on each call rather than reading
        // mTBDevice, and returns null when no device has that id.
        return TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)?.deviceName
    }
}
