/*
 * Supplies the device list for the current family, optionally narrowed to one room, and relays
 * live device events to the UI. init registers this object with the MQTT and SIG Mesh singletons
 * and posts the cached device list, which is emptied when a room is given. loadListData then pages
 * the server list into listData and falls back to the cache on failure. Status and attribute
 * callbacks from both transports are reposted through four LiveData fields, and deviceControl
 * routes commands by link type. release undoes the four registrations made in init.
 */
package com.velrivik.devicelist.vm.device

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.base.utils.CloudErrorDes
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.lib.mqtt.MqttSendCallback
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.AppSigMesh
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.cloud.entity.LineTypeEnum
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.cloud.entity.TBGateway
import com.velrivik.tsmart.entity.DeviceOnlineStatus
import com.velrivik.tsmart.entity.MqttData
import com.velrivik.tsmart.entity.MqttDataRec
import com.velrivik.tsmart.entity.MqttResponse
import com.velrivik.tsmart.interfaces.DeviceAttribueUpdateCallback
import com.velrivik.tsmart.interfaces.DeviceOnlineStatusCallback
import com.velrivik.tsmart.interfaces.MeshOnlineStatusListener
import com.velrivik.tsmart.interfaces.NodeAttributeUpdateCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.mesh.NodeInfo
import java.util.ArrayList

class FragmentFamilyDeviceListVM : BaseListViewModel<TBDevice>(), DeviceOnlineStatusCallback,
    DeviceAttribueUpdateCallback, NodeAttributeUpdateCallback, MeshOnlineStatusListener {


    /**
     * Null means the whole family; the id is passed to the server as the room filter.
     */
    private var mFamilyRoomEntity: FamilyRoomEntity? = null
    val onlineStatusChangeLiveData = MutableLiveData<List<DeviceOnlineStatus>>()
    val onlineMeshStatusChangeLiveData = MutableLiveData<List<NodeInfo>>()
    val onDeviceAttributeUpdateLiveData = MutableLiveData<List<MqttDataRec>>()
    val onNodeAttributeUpdateLiveData = MutableLiveData<Map<Int, List<TBAttribute>>>()

    fun init(room: FamilyRoomEntity?) {
        mFamilyRoomEntity = room
        AppMqtt.instance().registerOnlineStatusCallback(this)
        AppMqtt.instance().registerDeviceAttributeUpdateCallback(this)
        AppSigMesh.instance().registerOnlineStatusListener(this)
        AppSigMesh.instance().registerNodeAttributeUpdateCallback(this)
        val deviceList = TSmartApi.TSmartDevice().getDeviceListCache(
            TSmartApi.TSmartUser().loginUser().userId,
            getFamily().id
        )
        mFamilyRoomEntity?.let {
            // The cache is read by user and family id only, so with a room selected it is
            // discarded and the list stays empty until the server page arrives.
            deviceList.clear()
        }
        listData.postValue(deviceList)
    }

    fun getFamily(): FamilyEntity {
        return TSmartApi.TSmartFamily().currentFamily
    }

    fun getRoom(): FamilyRoomEntity? {
        return mFamilyRoomEntity
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        TSmartApi.TSmartDevice()?.getFamilyDeviceList210(
            getFamily().id,
            getRoom()?.id,
            null,
            pageIndex,
            pageSize,
            object : HttpPageUICallback<TBDevice>(listData) {
                override fun onSuccess(
                    iHttpBaseTask: IHttpBaseTask?,
                    totalData: Int,
                    data: List<TBDevice>
                ) {
                    // The total is recorded before the base callback handles the page.
                    setTotal(totalData)
                    super.onSuccess(iHttpBaseTask, totalData, data)
                }

                override fun onFailure(
                    iHttpBaseTask: IHttpBaseTask?,
                    errorCode: Int,
                    errorMsg: String
                ) {
                    // On failure, the whole family cache is posted, whatever room or page was
                    // requested.
                    CloudErrorDes.showErrorDes(errorCode, errorMsg)
                    val deviceList = TSmartApi.TSmartDevice().getDeviceListCache(
                        TSmartApi.TSmartUser().loginUser().userId,
                        getFamily().id
                    )
                    listData.postValue(deviceList)
                }
            }
        )
    }

    fun loadAllData() {
        // Requests page 1 with up to 100 devices; with a null callback, nothing here receives the
        // result.
        TSmartApi.TSmartDevice()?.getFamilyDeviceList210(
            getFamily().id,
            getRoom()?.id,
            null,
            1,
            100,
            null
        )
    }

    fun deviceControl(tbDevice: TBDevice, dataPoints: List<TBAttribute>) {
        when (tbDevice.lineType) {
            LineTypeEnum.BLE.value -> {

            }
            LineTypeEnum.BLE_SIG_MESH.value -> {
                //手机和设备在同一Mesh网内则使用mesh接口，否则通过设备所属网关下发。
                if (tbDevice.isMeshOnline) {
                    AppSigMesh.instance().setAttribute(tbDevice.unicastAddr, dataPoints)
                } else {
                    // Commands are dropped without notice when the node has no gateway or its
                    // gateway id is empty.
                    val gateway: TBGateway = tbDevice.gateway ?: return
                    if (TextUtils.isEmpty(gateway.id)) return
                    val mqttDatas = ArrayList<MqttData>()
                    // A single MqttData carries all the data points, addressed by the node's
                    // extAddr and sent through the gateway's productId and uid.
                    val mqttData = MqttData()
                    mqttData.command = dataPoints
                    mqttData.cmd = AppMqtt.CMD_CONTROL
                    mqttData.mac = tbDevice.extAddr
                    mqttDatas.add(mqttData)
                    AppMqtt.instance().sendSubDataPoint(
                        gateway.productId, gateway.uid, mqttDatas, MqttSendCallback { }
                    )
                }

            }
            else -> {
                // Every link type other than BLE and SIG Mesh is sent straight to the device over
                // MQTT.
                AppMqtt.instance()
                    .sendDataPoint(tbDevice, dataPoints, MqttSendCallback { })
            }
        }
    }

    fun openLocation(context: Activity) {
        val locationIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // The caller's onActivityResult must check request code 100 to see the return from the
        // settings screen.
        context.startActivityForResult(locationIntent, 100)
    }

    fun isOpenLocation(context: Context): Boolean {
        var locationMode = 0
        val locationProviders: String
        // From KitKat on, a missing LOCATION_MODE setting leaves locationMode at 0, which equals
        // LOCATION_MODE_OFF, so the result is false. Earlier versions treat a non-empty provider
        // list as on, and a null list as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode =
                    Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF
        } else {
            locationProviders = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED
            )
            return !TextUtils.isEmpty(locationProviders)
        }
    }

    /**
     * 启动应用的设置
     */
    fun starAppSetting(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package URI opens this app's own details page rather than the general settings list.
        intent.setData(Uri.parse("package:" + activity.packageName))
        activity.startActivity(intent)
    }

    override fun onlineStatusChange(status: List<DeviceOnlineStatus>?) {
        // Null lists are dropped; postValue lets these callbacks run on any thread, and LiveData
        // may merge quick successive posts into the latest one.
        status?.let {
            onlineStatusChangeLiveData.postValue(status)
        }
    }

    override fun onlineMeshStatusChange(status: List<NodeInfo>?) {
        status?.let {
            Log.i("devuser", "onlineMeshStatusChange")
            onlineMeshStatusChangeLiveData.postValue(status)
        }
    }

    override fun onDeviceAttributeUpdate(device: MqttResponse<List<MqttDataRec>>?) {
        device?.let {
            // Only the data payload of the response is forwarded; the wrapper itself is discarded.
            onDeviceAttributeUpdateLiveData.postValue(it.data)
        }
    }

    override fun onNodeAttributeUpdate(map: Map<Int, List<TBAttribute>>) {
        onNodeAttributeUpdateLiveData.postValue(map)
    }

    fun release() {
        // Mirrors the four registrations in init, so the singletons no longer call back into this
        // view model.
        AppMqtt.instance().unregisterOnlineStatusCallback(this)
        AppMqtt.instance().unregisterDeviceAttributeUpdateCallback(this)
        AppSigMesh.instance().unregisterOnlineStatusListener(this)
        AppSigMesh.instance().unregisterNodeAttributeUpdateCallback(this)
    }
}
