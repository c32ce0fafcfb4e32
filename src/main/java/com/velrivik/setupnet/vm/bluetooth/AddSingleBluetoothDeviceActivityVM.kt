/*
 * Adds one device by line type. init starts a timeout coroutine. For the BLE line types it then
 * scans for the advertisement whose parsed MAC matches, and either configures that device over
 * GATT or hands it to mesh provisioning through TSmartMesh. The GATT path is a chain: connect,
 * enable notifications, request MTU 240, send the MQTT host as command 13, answer an incoming
 * command 13 with SSID and password as command 121, and report success when command 121 arrives.
 * Progress goes out as integer codes on bindValue and outcomes on the LiveData fields, and cloud
 * binding follows. Because callbacks are set on BleManager.instance() and
 * BlePackageUtil.getInstance(), release must be called to detach them and cancel the timeout and
 * handler retries.
 */
package com.velrivik.setupnet.vm.bluetooth

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.utils.BlePackageUtil
import com.velrivik.base.utils.CloudErrorDes
import com.velrivik.base.utils.MD5Util
import com.velrivik.base.utils.SPHelper
import com.velrivik.lib.ble.BleManager
import com.velrivik.lib.ble.callbacks.BleConnectChangeCallback
import com.velrivik.lib.ble.callbacks.BleMtuChangedCallback
import com.velrivik.lib.ble.callbacks.BleReceiveDataCallback
import com.velrivik.lib.ble.callbacks.BleScanCallback
import com.velrivik.lib.ble.entity.BleData
import com.velrivik.lib.ble.entity.BleDevice
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.itv.Tools
import com.velrivik.tsmart.AppSigMesh
import com.velrivik.tsmart.cloud.TSmartMesh
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.cloud.entity.LineTypeEnum
import com.velrivik.tsmart.entity.BlePackage
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.interfaces.TSmartEnvironment
import com.velrivik.tsmart.mesh.MeshInfo
import com.velrivik.tsmart.mesh.NodeInfo
import com.velrivik.tsmart.tcp.entity.ApWifiInfo
import com.velrivik.tsmart.utils.MyLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * init must run before any other method, because mProductId, mMac and job are lateinit and are set
 * only there.
 */
class AddSingleBluetoothDeviceActivityVM : BaseViewModel() {

    //是否自动连接
    var autoConnect = true

    /**
     * 连接结果
     */
    val connectLiveData: MutableLiveData<Boolean> = MutableLiveData()//结果 true 成功 false 失败
    /**
     * Posted true only when a package with command 150 arrives, which is the answer to
     * sendBindTag.
     */
    val setBindTag: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Receives the server JsonObject from bindDevice, or an empty JsonObject from the error codes
     * and mesh calls that are treated as success.
     */
    val familyDeviceBindLiveData: MutableLiveData<JsonObject> = MutableLiveData()
    /**
     * Receives either the raw server message (code 200203) or a CloudErrorDes description; the
     * consumer cannot tell the two apart.
     */
    val familyDeviceBindLiveDataError: MutableLiveData<String> = MutableLiveData()

    //状态
    val bindValue: MutableLiveData<Int> = MutableLiveData()


    /**
     * Reading productId or calling bindDevice before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mProductId: String
    private lateinit var job: Job

    private lateinit var mMac: String
    /**
     * When this is null, an incoming command 13 posts false instead of sending credentials, and
     * the gateway mesh path does nothing after a scan match.
     */
    private var mApWifiInfo: ApWifiInfo? = null
    /**
     * Set on the scan match. While it is null, onBleScanFinish keeps rescanning. connect-change
     * reconnects reuse it.
     */
    private var bleDevice: BleDevice? = null

    //设备连接方式
    private var mLineType: Int = LineTypeEnum.BLUETOOTH.value

    private var mFamilyRoomEntity: FamilyRoomEntity? = null
    private var mMeshInfo: MeshInfo? = null
    /**
     * Volatile because the IO coroutine writes it and the BLE scan callbacks read it, possibly on
     * another thread.
     */
    @Volatile
    var isTimeOut = false
    private val blePackageCallback = object : BlePackageUtil.BlePackageCallback {
        override fun onPackage(pg: BlePackage) {
            var clientData: BleData
            // A package whose flag equals 128 is acknowledged by writing back onPackingAck(pg)
            // before its command is handled.
            if (pg.flag.toInt() == 128) {
                clientData = BleData()
                clientData.setUuidServices(BlePackageUtil.getUUID_SERVICE())
                clientData.setUuidCharacteristic(BlePackageUtil.getUUID_WRITE())
                clientData.setData(BlePackageUtil.getInstance().onPackingAck(pg))
                BleManager.instance().send(clientData)
            }
            Log.i("devlog", "收到设备数据" + pg.cmd)
            when (pg.cmd.toInt()) {
                //连接结果
                121 ->
                    connectLiveData.postValue(true)
                //开始连接
                13 -> {
                    // Turned off before sending Wi-Fi credentials, so a later disconnect does not
                    // start a reconnect in the connect-change callback.
                    autoConnect = false
                    mApWifiInfo?.let {
                        sendWifiInfo(it)
                    } ?: run {
                        connectLiveData.postValue(false)
                    }
                }
                //绑定标签情况
                150 -> {
                    setBindTag.postValue(true)
                }
            }
        }
    }

    fun init(
        lineType: Int,
        productId: String,
        room: FamilyRoomEntity?,
        apWifiInfo: ApWifiInfo?,
        mac: String
    ) {
        this.mLineType = lineType
        mApWifiInfo = apWifiInfo
        mProductId = productId
        mFamilyRoomEntity = room
        // Snapshot taken once per init. Its meshUUID, which may be null, is forwarded unchanged to
        // the TSmartMesh calls.
        mMeshInfo = AppSigMesh.instance().getMeshInfo()
        mMac = mac
        // Total time to the false result: 5000 + 115000 ms, so 120 s after init for these two
        // types. 180 s for WIFI_BLE_SIG_MESH. 60 s for the other types, which post true after 5 s
        // without any BLE work.
        if (lineType == LineTypeEnum.WIFI_BLUETOOTH.value || lineType == LineTypeEnum.BLE_SIG_MESH.value) {
            isTimeOut = false
            // Posting false at the end does not check whether success was already posted, so the
            // observer can get true and then false unless release cancels the job first.
            job = GlobalScope.launch(Dispatchers.IO) {
                BleManager.instance().stopScan()
                // The 5 s wait after stopScan comes before the new scan callbacks are set in
                // startConnectBluetooth.
                delay(5000)
                startConnectBluetooth(lineType, mMac)
                delay(115000)
                isTimeOut = true
                connectLiveData.postValue(false)
            }
        } else if (lineType == LineTypeEnum.WIFI_BLE_SIG_MESH.value) {
            isTimeOut = false
            job = GlobalScope.launch(Dispatchers.IO) {
                BleManager.instance().stopScan()
                delay(5000)
                startConnectBluetooth(lineType, mMac)
                delay(175000)
                connectLiveData.postValue(false)
                isTimeOut = true
            }
        } else {
            job = GlobalScope.launch(Dispatchers.IO) {
                isTimeOut = false
                delay(5000)
                connectLiveData.postValue(true)
                delay(55000)
                connectLiveData.postValue(false)
                isTimeOut = true
            }
        }
    }

    private fun startConnectBluetooth(lineType: Int, mac: String) {
        Log.i("devlog", "开始连接蓝牙111111")
        // The codes posted on bindValue (100 to 107, plus raw connect statuses) are only markers
        // of progress. This method attaches no meaning to them.
        bindValue.postValue(100)
        BleManager.instance().apply {
            setBleScanCallback(object : BleScanCallback {
                override fun onBleScan(device: BleDevice) {
                    // Advertisements that parseScanRecord cannot turn into a record are ignored.
                    // The MAC match ignores case, so "aa:bb" matches "AA:BB".
                    BlePackageUtil.getInstance().parseScanRecord(device)?.let {
                        if (mac.equals(it.mac, true)) {
                            bleDevice = device
                            // Scanning stops before connecting or provisioning, and with bleDevice
                            // now set, onBleScanFinish will not restart it.
                            stopScan()
                            if (lineType == LineTypeEnum.WIFI_BLUETOOTH.value) {
                                autoConnect = true
                                Log.i("devlog", "开始连接蓝牙2222222")
                                bindValue.postValue(106)
                                connect(
                                    false,
                                    device.mac,
                                    10
                                )
                            } else if (lineType == LineTypeEnum.BLE_SIG_MESH.value) {
                                // Mesh nodes are not connected here. The parsed MAC and
                                // serviceData go to getUnicastAddress, and BindMeshDeviceCallback
                                // carries the flow on.
                                bindMeshDevice(it.mac, it.parsedUuid.serviceData)
                            } else if (lineType == LineTypeEnum.WIFI_BLE_SIG_MESH.value) {
                                mApWifiInfo?.let { wifi ->
                                    bindMeshGatewayDevice(
                                        device.mac, it.mac, it.parsedUuid.serviceData, wifi
                                    )
                                }

                            }
                        }
                    }

                }

                override fun onBleScanError(msg: String?) {
                    // The timeout job keeps running after a scan error, so false can be posted
                    // again when it expires.
                    connectLiveData.postValue(false)
                }

                override fun onBleScanFinish() {
                    // Until a match sets bleDevice or the timeout has fired, every finished scan
                    // starts a new one. Only stopScan ends this loop earlier.
                    bleDevice?.let {

                    } ?: run { if (!isTimeOut) startScan(15) }
                }

            })
            setBleConnectChangeCallback(object : BleConnectChangeCallback {
                override fun onConnectChange(status: Int) {
                    MyLogger.debugLog().i("蓝牙连接状态=$status")
                    bindValue.postValue(status)
                    // Only status 1 leads to the GATT setup. Every other status is passed on
                    // through bindValue and, while autoConnect is true, triggers a reconnect to
                    // bleDevice.
                    if (status == 1) {
                        val mCharacter = getGattCharacteristic(
                            BlePackageUtil.getUUID_SERVICE(),
                            BlePackageUtil.getUUID_NOTIFY()
                        )
                        // If the notify characteristic is missing, the chain stops here and only
                        // the timeout job reports the failure.
                        if (mCharacter != null) {
                            setCharacteristicNotification(mCharacter, true, true)
                            // Waits 1000 ms after enabling notifications before asking for the
                            // MTU.
                            mHandler?.postDelayed({
                                bindValue.postValue(102)
                                this@AddSingleBluetoothDeviceActivityVM.requestMtu(
                                    240,
                                    object : BleMtuChangedCallback {
                                        override fun onMtuChanged(
                                            isSuccess: Boolean,
                                            mtu: Int,
                                            status: Int
                                        ) {
                                            // The requestMtu wrapper forwards only successful
                                            // results, so this runs only once a 240 MTU request
                                            // has been accepted.
                                            sendMqttURL(TSmartEnvironment.getMqttHostPort())
                                        }
                                    })
                            }, 1000)
                        }
                    } else {
                        if (autoConnect) connect(false, bleDevice, 10)
                    }

                }
            })
        }
        // Registered on every call. The package callback is detached only in release, through
        // unregisterBlePackageCallback.
        BlePackageUtil.getInstance().registerBlePackageCallback(blePackageCallback)
        BleManager.instance().apply {
            setBleReceiveDataCallback(object : BleReceiveDataCallback {
                // Raw notification bytes go to onParsePackage. Parsed packages come back through
                // blePackageCallback.onPackage.
                override fun onBleReceive(data: BleData) {
                    bindValue.postValue(107)
                    BlePackageUtil.getInstance().onParsePackage(data.data)
                }
            })
        }
        // Cleared before scanning so that a device left over from an earlier run cannot stop the
        // rescan loop in onBleScanFinish.
        bleDevice = null
        BleManager.instance().startScan(15)

    }

    //设置MTU; a rejected request is asked again with the same MTU a second later, until release()
    internal fun requestMtu(mtu: Int, mtuCallback: BleMtuChangedCallback?) {
        BleManager.instance().requestMtu(mtu, object : BleMtuChangedCallback {
            override fun onMtuChanged(isSuccess: Boolean, newMtu: Int, status: Int) {
                if (isSuccess) {
                    mtuCallback?.onMtuChanged(isSuccess, newMtu, status)
                } else {
                    mHandler.postDelayed({ requestMtu(mtu, mtuCallback) }, 1000)
                }
            }
        })
    }

    private fun sendWifiInfo(apWifiInfo: ApWifiInfo) {
        MyLogger.debugLog().i("sendWifiInfo")
        // resetTemp is called before each outgoing command here and in sendMqttURL and
        // sendBindTag.
        BlePackageUtil.getInstance().resetTemp()
//        发数据
        val clientData = BleData()
        clientData.setUuidServices(BlePackageUtil.getUUID_SERVICE())
        clientData.setUuidCharacteristic(BlePackageUtil.getUUID_WRITE())
        val ssid_len: ByteArray = ByteArray(1)
        val ssid: ByteArray = apWifiInfo.ssid.toByteArray()
        val pwd_len: ByteArray = ByteArray(1)
        val pwd: ByteArray = apWifiInfo.pwd.toByteArray()
        // Each length fits in one byte. For example, ssid "ab" and pwd "xyz" give the payload
        // [2,'a','b',3,'x','y','z'], 7 bytes, with pwd_len at offset 3 and pwd at offset 4.
        ssid_len[0] = ssid.size.toByte()
        pwd_len[0] = pwd.size.toByte()
        val mData = ByteArray(ssid_len.size + ssid.size + pwd_len.size + pwd.size)
        System.arraycopy(ssid_len, 0, mData, 0, ssid_len.size)
        System.arraycopy(ssid, 0, mData, ssid_len.size, ssid.size)
        System.arraycopy(pwd_len, 0, mData, ssid_len.size + ssid.size, pwd_len.size)
        System.arraycopy(
            pwd,
            0,
            mData,
            ssid_len.size + ssid.size + pwd_len.size,
            pwd.size
        )
        clientData.setData(
            BlePackageUtil.getInstance().onPacking(
                121,
                mData
            )
        )
        BleManager.instance().send(clientData)
    }

    internal fun sendMqttURL(url: String) {
        MyLogger.debugLog().i("sendMqttURL")
        BlePackageUtil.getInstance().resetTemp()
        bindValue.postValue(103)

        val clientData = BleData()
        clientData.setUuidServices(BlePackageUtil.getUUID_SERVICE())
        clientData.setUuidCharacteristic(BlePackageUtil.getUUID_WRITE())
        // The URL is sent as its default-charset bytes under command 13. The device's own command
        // 13 then triggers sendWifiInfo in blePackageCallback.
        clientData.setData(
            BlePackageUtil.getInstance().onPacking(
                13,
                url.toByteArray()
            )
        )
        BleManager.instance().send(clientData)
    }

    //发送标签
    fun sendBindTag() {
        MyLogger.debugLog().i("sendBindTag")
        BlePackageUtil.getInstance().resetTemp()
        bindValue.postValue(104)

        val clientData = BleData()
        clientData.setUuidServices(BlePackageUtil.getUUID_SERVICE())
        clientData.setUuidCharacteristic(BlePackageUtil.getUUID_WRITE())
        clientData.setData(
            BlePackageUtil.getInstance().onPacking(
                150,
                byteArrayOf(1)
            )
        )
        BleManager.instance().send(clientData)

    }

    //绑定设备到后台
    fun bindDevice(latitude: Double?, longitude: Double?) {
        bindValue.postValue(105)
        val mDevice = TSmartApi.TSmartDevice()
        val mFamily = TSmartApi.TSmartFamily()
        // The uid is MD5 of the lowercased productId followed by the lowercased MAC; productId
        // "AB12" and mac "AA:BB" hash "ab12aa:bb". The same value is saved on success.
        mDevice.familyDeviceBind(
            mFamily.currentFamily.id,
            mFamilyRoomEntity?.id,
            MD5Util.encryption32(mProductId.toLowerCase() + mMac.toLowerCase()),//设备uid(产品ID+设备ID)32位加密
            longitude,
            latitude,
            if (mLineType == LineTypeEnum.BLUETOOTH.value || mLineType == LineTypeEnum.WIFI_BLE_SIG_MESH.value) 0 else 1,//设备是否蓝牙直连 0 是 1 不是
            object : HttpUICallback<JsonObject>(familyDeviceBindLiveData) {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                    super.onSuccess(iHttpBaseTask, t)
                    saveDeviceUid(MD5Util.encryption32(mProductId.toLowerCase() + mMac.toLowerCase()))
                }

                override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, msg: String) {
                    when (code) {
                        // Code 200203 reports the message as an error. Code 200215 posts an empty
                        // JsonObject as a success but saves no uid. Any other code retries after 5
                        // s, with no limit, until release clears mHandler.
                        200203 ->
                            familyDeviceBindLiveDataError.postValue(msg)
                        200215 -> {
                            familyDeviceBindLiveData.postValue(JsonObject())
                        }
                        else -> {
                            //5秒后重试绑定
                            mHandler.postDelayed({ bindDevice(latitude, longitude) }, 5000)
                        }
                    }
                }
            })
    }

    //绑定mesh设备
    private fun bindMeshDevice(mac: String, serviceData: ByteArray) {
        val mesh = TSmartMesh()
        // The arguments 5 here and 1 in bindMeshGatewayDevice are passed as they are.
        // BindMeshDeviceCallback receives the address result.
        mesh.getUnicastAddress(
            mMeshInfo?.meshUUID,
            5,
            BindMeshDeviceCallback(this, mac, serviceData)
        )
    }

    //绑定mesh WIFIGateway
    private fun bindMeshGatewayDevice(
        macMesh: String,
        macWifi: String,
        serviceData: ByteArray,
        apWifiInfo: ApWifiInfo
    ) {
        val mesh = TSmartMesh()
        mesh.getUnicastAddress(
            mMeshInfo?.meshUUID,
            1,
            BindMeshGatewayDeviceCallback(this, macMesh, serviceData, macWifi, apWifiInfo)
        )
    }

    //Mesh 添加节点到后台
    internal fun addMeshNode(mac: String, nodeInfo: NodeInfo) {
        val mesh = TSmartMesh()
        mesh.addMeshNode(
            mProductId,
            mac,
            mMeshInfo?.meshUUID,
            String.format("%04X", nodeInfo.meshAddress),
            mFamilyRoomEntity?.id,
            Tools.bytesToHexString(nodeInfo.deviceKey),
            Tools.bytesToHexString(nodeInfo.deviceUUID),
            5,
            object : HttpUICallback<JsonObject>() {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                    super.onSuccess(iHttpBaseTask, t)
                    Log.i("devlog", "加入mesh节点成功")
                    // A successful node add posts an empty JsonObject, and no uid is saved on this
                    // path.
                    familyDeviceBindLiveData.postValue(JsonObject())
                }

                override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, msg: String) {
                    super.onFailure(iHttpBaseTask, code, msg)
                    familyDeviceBindLiveDataError.postValue(CloudErrorDes.getErrorDes(code, msg))
                    Log.i("devlog", "加入mesh节点失败")
                    // After a failed cloud add, the node is kicked out of the mesh by its address.
                    AppSigMesh.instance().kickOut(
                        nodeInfo.meshAddress,
                        MeshKickOutCallback
                    )
                }
            })
    }

    //发送Wifi信息
    internal fun setNetworkInfo(nodeInfo: NodeInfo, macWifi: String, apWifiInfo: ApWifiInfo) {
        // Sends the Wi-Fi credentials and MQTT host to the node's mesh address.
        // SetNetworkInfoCallback carries the flow on.
        AppSigMesh.instance().setNetworkInfo(
            nodeInfo.meshAddress,
            apWifiInfo.ssid,
            apWifiInfo.pwd,
            TSmartEnvironment.getMqttHostPort(),
            SetNetworkInfoCallback(this, nodeInfo, macWifi, apWifiInfo)
        )
    }

    //添加到网关
    internal fun meshGatewayAdd(mac: String, nodeInfo: NodeInfo) {
        val mesh = TSmartMesh()
        mesh.meshGatewayAddandBind(
            MD5Util.encryption32(mProductId.toLowerCase() + mac.toLowerCase()),
            mMeshInfo?.meshUUID,
            mac,
            mProductId,
            TSmartApi.TSmartFamily().currentFamily.id,
            String.format("%04X", nodeInfo.meshAddress),
            object : HttpUICallback<String>() {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: String) {
                    super.onSuccess(iHttpBaseTask, t)
                    saveDeviceUid(MD5Util.encryption32(mProductId.toLowerCase() + mMac.toLowerCase()))
                    familyDeviceBindLiveData.postValue(JsonObject())
                }

                override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, msg: String) {
                    //错误码200250按成功处理
                    if (code == 200250) {
                        familyDeviceBindLiveData.postValue(JsonObject())
                    } else {
                        super.onFailure(iHttpBaseTask, code, msg)
                        familyDeviceBindLiveDataError.postValue(CloudErrorDes.getErrorDes(code, msg))
                    }
                }
            })
    }

    /**
     * 保存设备uid
     */
    fun saveDeviceUid(uid: String?) {
        // The uids build up as a comma-joined list. Stored "u1" plus "u2" becomes "u1,u2", and
        // duplicates are not checked.
        val lastValue = SPHelper.getDeviceUid()
        if (TextUtils.isEmpty(lastValue)) {
            SPHelper.setDeviceUid(uid)
        } else {
            val sb = StringBuffer()
            sb.append(lastValue).append(",").append(uid)
            SPHelper.setDeviceUid(sb.toString())
        }
    }

    /**
     * Stops only the scan. Disconnecting and detaching callbacks happen in release.
     */
    fun resetDevice() {
        BleManager.instance().stopScan()
    }

    val productId: String
        get() = mProductId

    /**
     * Cancels the timeout job and clears pending handler tasks, including MTU and bind retries.
     * The scan, receive and connect-change callbacks are removed before disconnect, so the
     * disconnect does not trigger an auto-reconnect and later BLE events do not reach this model.
     */
    fun release() {
        // The check guards against release being called when init never ran and job was never
        // assigned.
        if (this::job.isInitialized) {
            job.cancel()
        }
        mHandler.removeCallbacksAndMessages(null)
        BleManager.instance().setBleScanCallback(null)
        BleManager.instance().setBleReceiveDataCallback(null)
        BleManager.instance().setBleConnectChangeCallback(null)
        BlePackageUtil.getInstance().resetTemp()
        BlePackageUtil.getInstance().unregisterBlePackageCallback(blePackageCallback)
        resetDevice()
        BleManager.instance().disconnect()
    }
}
