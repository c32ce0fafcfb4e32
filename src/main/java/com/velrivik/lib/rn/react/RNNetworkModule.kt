/*
 * Bridges React Native to device control: JS fetches device and group info, subscribes to a
 * device's data-point and online status updates, sends data-point commands, and converts colours.
 * The module keeps one current device in mTBDevice, set by subscribeDP2 or
 * RequestDeviceInfoSuccessCallback, and picks its transport from the device's lineType: Bluetooth
 * through BleManager and BlePackageUtil, SIG mesh through AppSigMesh together with MQTT, and MQTT
 * alone otherwise. Updates arriving from any of these are reshaped into one-element
 * WritableNativeArray payloads and emitted as "DPUpdateEvent" or "DeviceStatusUpdateEvent". sendDP
 * returns at once while mTBDevice is null, so a subscribe or device-info call must come first, and
 * unSubscribeDP removes listeners according to the lineType the device has at that moment.
 * callNativeFunc forwards unknown functions as a broadcast and keeps a pending callback until
 * onNativeFuncCallback reports the same function name.
 */
package com.velrivik.lib.rn.react

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velrivik.lib.ble.BleManager
import com.velrivik.lib.ble.callbacks.BleConnectChangeCallback
import com.velrivik.lib.ble.callbacks.BleScanCallback
import com.velrivik.lib.ble.entity.BleData
import com.velrivik.lib.ble.entity.BleDevice
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.itv.ITVTools
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.lib.itv.Tools
import com.velrivik.lib.mqtt.MqttCommand
import com.velrivik.lib.mqtt.MqttSendCallback
import com.velrivik.lib.rn.HSV
import com.velrivik.lib.rn.RGB
import com.velrivik.lib.rn.interfaces.IRNNetworkModule
import com.velrivik.lib.rn.interfaces.IRnNativeFuncCallback
import com.velrivik.lib.rn.network.ConnectiveBroadcastReceiver
import com.velrivik.lib.rn.ui.RNDeviceDetailActivity
import com.velrivik.lib.rn.utils.Utils
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.AppSigMesh
import com.velrivik.tsmart.cloud.entity.LineTypeEnum
import com.velrivik.tsmart.cloud.entity.PointAbstractEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.cloud.entity.TBGroup
import com.velrivik.tsmart.entity.BlePackage
import com.velrivik.tsmart.entity.DeviceOnlineStatus
import com.velrivik.tsmart.entity.MqttData
import com.velrivik.tsmart.entity.MqttDataRec
import com.velrivik.tsmart.entity.MqttResponse
import com.velrivik.tsmart.interfaces.DeviceAttribueUpdateCallback
import com.velrivik.tsmart.interfaces.DeviceOnlineStatusCallback
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.MeshOnlineStatusListener
import com.velrivik.tsmart.interfaces.NodeAttributeUpdateCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.mesh.NodeInfo
import com.velrivik.tsmart.utils.BlePackageUtil
import com.velrivik.tsmart.utils.MyLogger
import java.io.Serializable
import org.json.JSONObject

/**
 * Holds mutable state shared by the listener objects and the bridge methods: the current device,
 * the last fetched group, pending native-function callbacks and the connectivity receiver.
 */
class RNNetworkModule(private val mContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(mContext), IRNNetworkModule {

    /**
     * Public so RequestDeviceInfoSuccessCallback can set it. The listeners compare incoming
     * updates against this device and drop the rest. unSubscribeDP does not clear it, so it keeps
     * its value after unsubscribing.
     */
    var mTBDevice: TBDevice? = null

    /**
     * Set only by a successful requestGroupInfo; groupDeviceControl sends nothing while it is
     * null.
     */
    private var mTBGroup: TBGroup? = null
    /**
     * The callback most recently registered by subscribeDeviceStatus, kept so the next call can
     * unregister it before registering a new one.
     */
    private var mDeviceStatusCallback: DeviceOnlineStatusCallback? = null

    private val mGson = Gson()

    /**
     * Pending callbacks created by callNativeFunc for forwarded functions; each entry removes
     * itself once its function name is reported.
     */
    private val mIRnNativeFuncCallback = ArrayList<IRnNativeFuncCallback>()

    /**
     * MQTT online-status listener for the current device. The status is 1 when the cloud reports
     * online == 1 or the device is already marked mesh-online. For example, online 0 with
     * isMeshOnline true still emits 1, so a device reachable over mesh is not shown offline.
     */
    private val mDeviceOnlineStatusCallback = object : DeviceOnlineStatusCallback {
        override fun onlineStatusChange(onlineStatusList: MutableList<DeviceOnlineStatus>?) {
            if (null != onlineStatusList && null != mTBDevice) {
                for (deviceOnlineStatus in onlineStatusList) {
                    if (deviceOnlineStatus.deviceId == mTBDevice?.deviceId) {
                        this@RNNetworkModule.onDeviceStatusUpdateEvent(
                            deviceOnlineStatus.deviceId,
                            if (deviceOnlineStatus.online == 1 || mTBDevice?.isMeshOnline == true) 1 else 0
                        )
                    }
                }
            }
        }

    }

    //灯类设备的产品id
    private fun isLightDevice(productId: String): Boolean {
        // Returns true only for the listed product ids. The mesh status listener uses it to decide
        // whether on/off, brightness and temperature from a mesh report are pushed to JS as data
        // points.
        return productId == "e704b6dfc0094c56a739f002c56d1ff7" || productId == "452543d8476e4462b59efbd693c41fda" || productId == "22720a114d774a4990c3b45bb1e1b5a6" || productId == "19eb448e4f6b4deb909e171a2c82b61c" || productId == "006cee7bcf72451b97696a72a42de72d" || productId == "4ea5614c194948cf97a1f6d6be45ae52" || productId == "d4605f334cc44cdf8cbb6b632ecfc504" || productId == "fb0b8473777848deb8691d012ef8064c" || productId == "0d159fe2a6a14dc296d5db3c00c4056a" || productId == "04a31a5bd46e401d9a45755e318b2010" || productId == "1166461561464379be3b22f4a0023ce6" || productId == "ea971da603f245f8b258bcf5e0a5d3c6" || productId == "88b583b6673c4408a97cfa89a39b1a23" || productId == "f6e9999b7dc44bb69faaa8e112f133c0" || productId == "3fa973fc0fff47578877653b5664dac2" || productId == "731bcec073994e4996d1040aa0fdca28" || productId == "5f6129cc7ad04878a1da0ba95da07b25" || productId == "e32f7bcc7b74413abb526ed4b5de1033" || productId == "43d367a18fd343b499eadf6611a2d3a5" || productId == "9f2e15b5cec94e8693a869ef5e4dab68"
    }

    /**
     * MQTT attribute listener. A response is accepted when its uid equals the current device's uid
     * or its gateway's uid, so updates reported under the gateway's uid are passed on too. Unlike
     * onDPUpdateEvent, the mac, cmd and command keys are copied from the MQTT payload as received.
     */
    private val mDeviceAttribueUpdateCallback = object : DeviceAttribueUpdateCallback {
        override fun onDeviceAttributeUpdate(mqttResponse: MqttResponse<MutableList<MqttDataRec>>?) {
            mqttResponse?.let {
                if (mTBDevice?.deviceUid == mqttResponse.common.uid || mTBDevice?.gateway?.uid == mqttResponse.common.uid) {
                    val array = WritableNativeArray()
                    for (data in it.data) {
                        val wdata = WritableNativeMap()
                        wdata.putString("mac", data.mac)
                        wdata.putInt("cmd", data.cmd)
                        val command = WritableNativeMap()
                        for (entry in data.command) {
                            val key = entry.key
                            val attribute = entry.value
                            val mapSend = WritableNativeMap()
                            mapSend.putInt("i", attribute.i)
                            mapSend.putInt("t", attribute.t)
                            // The type field, not the runtime class of v, picks the JS type: BOOL
                            // points go out as booleans (the cast assumes v really is a Boolean),
                            // every other type goes out as a string.
                            if (null != attribute.t && attribute.t == DataTypeEnum.BOOL.value) {//type==bool时
                                mapSend.putBoolean("v", attribute.v as Boolean)
                            } else {
                                mapSend.putString("v", attribute.v.toString())
                            }
                            command.putMap(key, mapSend)
                        }

                        wdata.putMap("command", command)
                        array.pushMap(wdata)
                    }
                    mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                        .emit("DPUpdateEvent", array)
                }
            }
        }
    }

    /**
     * Receives decoded BLE packages while the current device uses Bluetooth; registered by
     * subscribeDP2 or by the BLE_CALLBACK function of callNativeFunc.
     */
    private val blePackageCallback = object : BlePackageUtil.BlePackageCallback {
        override fun onPackage(blePackage: BlePackage) {
            // The acknowledgement is written before the payload is handled, so it is sent even for
            // commands that are otherwise ignored.
            if (blePackage.flag == 128) {
                //flag为128时回复确认包
                val bleData = BleData()
                bleData.uuidServices = BlePackageUtil.UUID_SERVICE
                bleData.uuidCharacteristic = BlePackageUtil.UUID_WRITE
                bleData.data = BlePackageUtil.instance.onPackingAck(blePackage)
                BleManager.instance().send(bleData)
            }

            // Only commands 0x81, 0x82 and 0x83 carry data points; their payload is parsed into
            // attributes and emitted for the current device. Any other command is only
            // acknowledged (when flagged) and otherwise dropped.
            when (blePackage.cmd) {
                0x81, 0x82, 0x83 -> {
                    mTBDevice?.let {
                        onDPUpdateEvent(
                            it,
                            ITVTools.getPoints(blePackage.payload)
                        )
                    }
                }
            }
        }
    }

    /**
     * Mesh attribute listener keyed by node unicast address. Only the entry whose address equals
     * the current device's unicastAddr is emitted; entries for other nodes are ignored.
     */
    private val mNodeAttributeUpdateCallback = object : NodeAttributeUpdateCallback {

        override fun onNodeAttributeUpdate(attributeList: MutableMap<Int, MutableList<TBAttribute>>?) {
            attributeList?.run {
                entries.forEach { entry ->
                    val addr = entry.key
                    mTBDevice?.apply {
                        if (addr == unicastAddr) {
                            onDPUpdateEvent(this, entry.value)
                        }
                    }
                }
            }
        }
    }
    /**
     * Null while no receiver is registered; registerReceiver and unRegisterReceiver use it as the
     * flag, so the receiver is registered at most once at a time.
     */
    private var connectiveBroadcastReceiver: ConnectiveBroadcastReceiver? = null
    /**
     * Assigned only in registerReceiver, right before the receiver is registered.
     */
    private lateinit var connectiveIntentFilter: IntentFilter

    //Listener to monitor device status updates
    private val mMeshOnlineStatusListener = object : MeshOnlineStatusListener {
        // Tracks the current device's mesh presence. Every report for the device may push light
        // values, but the status event and attribute refresh fire only when the online state
        // flips.
        override fun onlineMeshStatusChange(meshOnlineStatusList: MutableList<NodeInfo>?) {
            meshOnlineStatusList?.apply {
                forEach {
                    /**
                     * If the current page monitors the device, it is determined whether the change information of the device is the same as the Mesh address of the current device
                     */
                    mTBDevice?.apply {
                        if (it.meshAddress == unicastAddr) {
                            // An onOff of -1 counts as offline; any other value counts as a live
                            // report.
                            val reportedOnline = it.onOff != -1
                            // For the listed light products, each live report pushes index 1 as a
                            // boolean (onOff == 1), index 3 as brightness and index 4 as
                            // temperature, even when the online state has not changed.
                            if (reportedOnline && isLightDevice(this.productId)) {
                                val array = ArrayList<TBAttribute>()
                                array.add(
                                    TBAttribute.newTBAttribute(
                                        1, DataTypeEnum.BOOL, it.onOff == 1
                                    )
                                )
                                array.add(TBAttribute.newShortAttribute(3, it.lum))
                                array.add(TBAttribute.newShortAttribute(4, it.temp))
                                onDPUpdateEvent(this, array)
                            }
                            // Repeated reports stop here. For example, two reports in a row with
                            // onOff 1: the first flips isMeshOnline to true and emits status; the
                            // second only emits the light values and returns.
                            if (isMeshOnline == reportedOnline) {
                                return@forEach
                            }
                            isMeshOnline = reportedOnline
                            // The emitted status combines the cloud flag and the mesh flag, so
                            // losing mesh while cloud-online still reports 1.
                            onDeviceStatusUpdateEvent(deviceId, if (isOnline || isMeshOnline) 1 else 0)
                            // On becoming mesh-online, the current values of all of the device's
                            // points are requested from the node.
                            if (isMeshOnline) {
                                this@RNNetworkModule.getMeshDeviceAttribute(this)
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Emits data points in the same shape as the MQTT update path: a one-element array holding mac
     * = extAddr, cmd = 0x62 and a command map keyed by data-point name. An empty attribute list
     * emits nothing.
     */
    private fun onDPUpdateEvent(device: TBDevice, attrs: List<TBAttribute>) {
        if (attrs.isEmpty()) {
            return
        }
        val array = WritableNativeArray()
        val deviceMap = WritableNativeMap()
        deviceMap.putString("mac", device.extAddr)
        deviceMap.putInt("cmd", 0x62)
        val command = WritableNativeMap()
        for (tbAttribute in attrs) {
            val map = WritableNativeMap()
            // The raw index goes in "i" while the map key is the point's name, so JS can match by
            // either.
            map.putInt("i", tbAttribute.i)//将原始i值传递
            map.putInt("t", tbAttribute.t)
            // Unlike the MQTT path, the runtime class of v decides here. A Boolean stays a
            // boolean; an Int such as the 1/0 used for Bluetooth booleans goes out as the string
            // "1" or "0".
            if (tbAttribute.v is Boolean) {
                map.putBoolean("v", tbAttribute.v as Boolean)
            } else {
                map.putString("v", tbAttribute.v.toString())
            }
            command.putMap(getDataPointKey(device, tbAttribute.i), map)
        }
        deviceMap.putMap("command", command)
        array.pushMap(deviceMap)

        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("DPUpdateEvent", array)
    }

    /**
     * Scans the device's pointDataMap and returns the key of the first entry whose pointIndex
     * equals index, with an empty key when none matches.
     */
    private fun getDataPointKey(device: TBDevice, index: Int): String {
        device.pointDataMap.entries.forEach { entry ->
            val key = entry.key
            val pointData = entry.value
            if (pointData.pointIndex == index) {
                return key
            }
        }
        return ""
    }

    /**
     * No setup here; listeners are attached by the subscribe methods, not at module creation.
     */
    override fun init(reactContext: Context) {}

    /**
     * Nothing is released here; unSubscribeDP, unSubscribeBLEDP and unRegisterReceiver must be
     * called to detach listeners.
     */
    override fun release() {}

    /**
     * The name JS uses to look up this native module, so it must match the name used on the JS
     * side.
     */
    override fun getName(): String {
        return "RNNetworkModule"
    }

    /**
     * Without forcing, the cached token is returned at once, or an empty string when there is no
     * user. With forcing, a token login runs and RequestTokenCallback answers; if TSmartUser() is
     * null on that path the callback is not invoked.
     */
    @ReactMethod
    fun requestToken(forceRequestToken: Boolean, callback: Callback) {
        if (!forceRequestToken) {
            callback.invoke(0, TSmartApi.TSmartUser()?.token ?: "")
        } else {
            TSmartApi.TSmartUser()?.appTokenLogin(RequestTokenCallback(callback))
        }
    }

    /**
     * A non-empty deviceId loads non-preview panel info and hands the module and deviceId to
     * RequestDeviceInfoCallback; an empty or null one only loads the product's panel info.
     */
    @ReactMethod
    fun requestDeviceInfo(productId: String, deviceId: String?, callback: Callback) {
        if (!TextUtils.isEmpty(deviceId)) {
            TSmartApi.TSmartDevice()
                ?.getPanelSelectedInfoNonPreview(
                    productId, RequestDeviceInfoCallback(this, deviceId, callback)
                )
        } else {
            TSmartApi.TSmartDevice()
                ?.getPanelSelectedInfo(productId, RequestPanelInfoCallback(callback))
        }
    }

    /**
     * On success the parsed group is cached for groupDeviceControl, while JS receives the raw
     * "data" object from the response body, not a re-serialised group.
     */
    @ReactMethod
    fun requestGroupInfo(groupId: String, callback: Callback) {
        TSmartApi.TSmartGroup()?.groupDetail(groupId, object : HttpFormatCallback<TBGroup>() {
            override fun onSuccess(task: IHttpBaseTask?, result: TBGroup?) {
                mTBGroup = result
                // A null result body becomes "{}", optJSONObject then yields null, and JS receives
                // a null data argument with code 0.
                val data = JSONObject(task?.resultContent ?: "{}").optJSONObject("data")?.toString()
                callback.invoke(0, data)
            }

            override fun onFailure(task: IHttpBaseTask?, errorCode: Int, msg: String?) {
                callback.invoke(errorCode, msg)
            }
        })
    }

    /**
     * Lists devices that can join the group within the current family; JS receives the raw "data"
     * array string from the response body.
     */
    @ReactMethod
    fun requestGroupDeviceList(groupId: String, abstractId: String, callback: Callback) {
        TSmartApi.TSmartDevice()?.groupAbleDeviceList(
            TSmartApi.TSmartFamily().currentFamily.id,
            groupId,
            abstractId,
            object : HttpFormatCallback<List<TBDevice>>() {
                override fun onSuccess(task: IHttpBaseTask, result: List<TBDevice>?) {
                    val data = JSONObject(task.resultContent ?: "{}")
                        .optJSONArray("data")?.toString()
                    callback.invoke(0, data)
                }

                override fun onFailure(task: IHttpBaseTask?, errorCode: Int, msg: String?) {
                    callback.invoke(errorCode, msg)
                }
            })
    }

    /**
     * Parses the JS points, then sends them to the group over HTTP and, when possible, directly to
     * the mesh group. The group must first have been fetched by requestGroupInfo with the same id
     * for the mesh path to run.
     */
    @ReactMethod
    fun groupDeviceControl(groupId: String, data: ReadableArray, callback: Callback) {
        val attributeType = object : TypeToken<List<PointAbstractEntity>>() {}.type
        // The array's string form is parsed with Gson into PointAbstractEntity items; each item
        // feeds both the name-keyed HTTP map and the index-keyed mesh attribute list.
        val cmdList = mGson.fromJson<List<PointAbstractEntity>>(data.toString(), attributeType)
        val cmdMap = HashMap<String, Any>()
        val attributeList = ArrayList<TBAttribute>()
        cmdList.forEach {
            // pointName and dataValue must be present; a missing one throws here and nothing is
            // sent for any point.
            cmdMap[it.pointName!!] = it.dataValue!!
            val tbAttribute = TBAttribute.newTBAttribute()
            tbAttribute.i = it.pointIndex
            tbAttribute.t = it.pointType
            tbAttribute.v = it.dataValue
            // Gson reads untyped JSON numbers as Double, so INT points are narrowed in both the
            // attribute and the HTTP map: 50.0 becomes 50. Other numeric types keep their Double
            // value.
            if (null != tbAttribute.t && tbAttribute.t == DataTypeEnum.INT.value) {//dataValue解析后为Double，转为int传入
                tbAttribute.v = (it.dataValue as Double).toInt()
                cmdMap[it.pointName!!] = (it.dataValue as Double).toInt()
            }
            attributeList.add(tbAttribute)
        }
        // Nothing is sent while no group has been cached. The HTTP call also carries whether the
        // mesh is currently online, as 1 or 0.
        mTBGroup?.let {
            //通过Http设置分组属性
            TSmartApi.TSmartGroup()?.groupDeviceControl(
                groupId,
                cmdMap,
                if (AppSigMesh.instance().isMeshOnline) 1 else 0,
                GroupDeviceControlCallback(groupId, cmdMap, callback, attributeList)
            )

            //通过ble或sig mesh设置分组属性
            if (AppSigMesh.instance().isMeshOnline && it.meshGroupAddr > 0 && it.id == groupId) {
                // When the mesh is online, the command goes out over HTTP and also directly to the
                // mesh group. A meshGroupAddr of 0 or less means the group has no mesh address;
                // another group than the one fetched last has no known address either.
                AppSigMesh.instance().setGroupAttribute(it.meshGroupAddr, attributeList)
            }
        }
    }

    /**
     * Converts colours for JS. Saturation, lightness and value cross the bridge as 0–100
     * percentages and hue in degrees; an unknown type leaves the callback unanswered.
     */
    @ReactMethod
    fun convertColor(type: String, objects: String, callback: Callback) {
        when (type) {
            "rgb2Hsl" -> {
                val rgb = mGson.fromJson(objects, RGB::class.java)
                val hsl = FloatArray(3)
                // RGBToHSL fills hue in degrees and saturation and lightness as 0–1 fractions,
                // scaled to percent for JS. For example, RGB(255, 0, 0) gives HSL(0, 100, 50).
                androidx.core.graphics.ColorUtils.RGBToHSL(rgb.r, rgb.g, rgb.b, hsl)
                callback.invoke(0, mGson.toJson(com.velrivik.lib.rn.HSL(hsl[0], hsl[1] * 100f, hsl[2] * 100f)))
            }

            "hsv2Rgb" -> {
                val hsvType = object : TypeToken<HSV>() {}.type
                val hsvData = mGson.fromJson<HSV>(objects, hsvType)
                Log.i("lmorgan", "解析数据 hsvBean=" + mGson.toJson(hsvData))

                // HSVToColor takes saturation and value as 0–1 fractions, so the percentages are
                // divided by 100 first. For example, HSV(120, 100, 100) gives RGB(0, 255, 0).
                val rgbColor = Color.HSVToColor(floatArrayOf(hsvData.h, hsvData.s / 100f, hsvData.v / 100f))
                val rgb = RGB()
                rgb.r = Color.red(rgbColor)
                rgb.g = Color.green(rgbColor)
                rgb.b = Color.blue(rgbColor)
                Log.i("lmorgan", "解析数据=" + mGson.toJson(rgb))
                callback.invoke(0, mGson.toJson(rgb))
            }

            "hsl2Rgb" -> {
                val hsl = mGson.fromJson(objects, com.velrivik.lib.rn.HSL::class.java)
                // The same percent-to-fraction step as hsv2Rgb; HSL(0, 100, 50) gives RGB(255, 0,
                // 0).
                val color = androidx.core.graphics.ColorUtils.HSLToColor(floatArrayOf(hsl.h, hsl.s / 100f, hsl.l / 100f))
                callback.invoke(0, mGson.toJson(RGB(Color.red(color), Color.green(color), Color.blue(color))))
            }

            "rgb2Hsv" -> {
                val rgbType = object : TypeToken<RGB>() {}.type
                val data = mGson.fromJson<RGB>(objects, rgbType)
                Log.i("lmorgan", "解析数据rgb=" + mGson.toJson(data))
                val hsv = FloatArray(3)
                // RGBToHSV returns fractions that are scaled to percent. For example, RGB(0, 0,
                // 255) gives HSV(240, 100, 100).
                android.graphics.Color.RGBToHSV(data.r, data.g, data.b, hsv)
                val hsvResult = HSV()
                hsvResult.h = hsv[0]
                hsvResult.s = hsv[1] * 100f
                hsvResult.v = hsv[2] * 100f
                Log.i("lmorgan", "解析数据=" + mGson.toJson(hsvResult))
                callback.invoke(0, mGson.toJson(hsvResult))
            }

        }
    }

    /**
     * Resolves the device by uid and delegates to subscribeDP2 with the lineType already stored on
     * it; an unknown uid subscribes to nothing.
     */
    @Deprecated("使用subscribeDP2替代")
    @ReactMethod
    fun subscribeDP(productId: String, uid: String) {
        val device = TSmartApi.TSmartDevice()?.getDeviceByDeviceUid(uid)
        device?.apply {
            subscribeDP2(deviceId, lineType)
        }
    }

    /**
     * Makes the device current, optionally overrides its lineType, then registers listeners for
     * that transport. An unknown deviceId returns before anything changes, so the previous current
     * device stays.
     */
    @ReactMethod
    fun subscribeDP2(deviceId: String, lineType: Int?) {
        val device = TSmartApi.TSmartDevice()?.getDeviceByDeviceId(deviceId) ?: return
        mTBDevice = device
        mTBDevice?.apply {
            lineType?.let {
                // The override is written onto the TBDevice object itself, so later sendDP and
                // unSubscribeDP calls route by the new value.
                this.lineType = it
            }
            when (this@apply.lineType) {
                LineTypeEnum.BLUETOOTH.value -> {
                    BlePackageUtil.instance.registerBlePackageCallback(blePackageCallback)
                    // Shows the loading screen while scanning; scan error, scan finish and the
                    // connect-state callback all send the dismiss broadcast.
                    val intent = Intent(RNDeviceDetailActivity.ACTION_RN_SHOW_LOADING_ACTIVITY)
                    intent.putExtra("showText", "connectBle")
                    mContext.sendBroadcast(intent)
                    BleManager.instance().startScan(10)
                    BleManager.instance().setBleScanCallback(object : BleScanCallback {
                        // Records a matched device so onBleScanFinish reports offline only when
                        // the scan found nothing.
                        private var bleDevice: BleDevice? = null
                        override fun onBleScan(bleDevice: BleDevice?) {
                            bleDevice?.let {
                                val parse = BlePackageUtil.instance.parseScanRecord(it)
                                // A scan result matches when the MAC parsed from its scan record
                                // equals the device's extAddr, ignoring case; an unparseable
                                // record never matches.
                                if (device.extAddr.equals(parse?.mac, true)) {
                                    //扫到蓝牙后停止扫描，连接设备
                                    this.bleDevice = bleDevice
                                    BleManager.instance().stopScan()
                                    BleManager.instance().connect(false, it, 10)
                                }
                            }
                        }

                        override fun onBleScanError(errorMsg: String?) {
                            mContext?.sendBroadcast(Intent(RNDeviceDetailActivity.ACTION_RN_DISMISS_LOADING_ACTIVITY))
                            this@RNNetworkModule.onDeviceStatusUpdateEvent(device.deviceId, 0)
                        }

                        override fun onBleScanFinish() {
                            mContext?.sendBroadcast(Intent(RNDeviceDetailActivity.ACTION_RN_DISMISS_LOADING_ACTIVITY))
                            //蓝牙扫描不到 更新设备状态
                            if (bleDevice == null) {
                                this@RNNetworkModule.onDeviceStatusUpdateEvent(device.deviceId, 0)
                            }
                        }
                    })
                    BleManager.instance().setBleConnectChangeCallback(object : BleConnectChangeCallback {
                        override fun onConnectChange(connectState: Int) {
                            var isBleConnect = false
                            // State 1 counts as connected only if the notify characteristic is
                            // found. Every other state, or a missing characteristic, emits status
                            // 0.
                            if (connectState == 1) {
                                val bleGattCharacteristic = BleManager.instance()
                                    .getGattCharacteristic(BlePackageUtil.UUID_SERVICE, BlePackageUtil.UUID_NOTIFY)
                                //连成功，获取characteristic并设置为通知
                                if (null != bleGattCharacteristic) {
                                    BleManager.instance().setCharacteristicNotification(
                                        bleGattCharacteristic,
                                        true,
                                        true
                                    )
                                    isBleConnect = true
                                    // The no-argument Handler binds to the calling thread's
                                    // Looper; ValueRunnable runs one second after notifications
                                    // are enabled.
                                    Handler().postDelayed(ValueRunnable, 1000L)
                                }
                            }
                            mContext?.sendBroadcast(Intent(RNDeviceDetailActivity.ACTION_RN_DISMISS_LOADING_ACTIVITY))
                            onDeviceStatusUpdateEvent(device.deviceId, if (isBleConnect) 1 else 0)
                        }
                    })
                    BleManager.instance().setBleReceiveDataCallback(ReceiveDataCallback)
                }

                // Mesh devices listen on both the mesh and MQTT, so status and data points arrive
                // whether or not the phone is in mesh range.
                LineTypeEnum.BLE_SIG_MESH.value -> {
                    AppSigMesh.instance().registerOnlineStatusListener(mMeshOnlineStatusListener)
                    AppSigMesh.instance().registerNodeAttributeUpdateCallback(
                        mNodeAttributeUpdateCallback
                    )
                    AppMqtt.instance().registerOnlineStatusCallback(mDeviceOnlineStatusCallback)
                    AppMqtt.instance()
                        .registerDeviceAttributeUpdateCallback(mDeviceAttribueUpdateCallback)
                }

                else -> {
                    AppMqtt.instance().registerOnlineStatusCallback(mDeviceOnlineStatusCallback)
                    AppMqtt.instance()
                        .registerDeviceAttributeUpdateCallback(mDeviceAttribueUpdateCallback)
                }
            }
        }
    }

    /**
     * Requests the current value of every point in pointDataMap from the node at unicastAddr. It
     * is internal so RequestDeviceInfoSuccessCallback can trigger the same refresh.
     */
    internal fun getMeshDeviceAttribute(device: TBDevice) {
        val attrs = ArrayList<TBAttribute>()
        device.pointDataMap.entries.forEach { entry ->
            val deviceData = entry.value
            val attr = TBAttribute.newTBAttribute()
            attr.i = deviceData.pointIndex
            attr.t = deviceData.type
            attr.v = deviceData.value
            attrs.add(attr)
        }
        AppSigMesh.instance().getAttribute(device.unicastAddr, attrs)
    }

    /**
     * Emits a one-element array holding {status, deviceId}; callers in this class pass 1 for
     * online and 0 for offline.
     */
    private fun onDeviceStatusUpdateEvent(deviceId: String?, status: Int) {
        val array = WritableNativeArray()
        val map = WritableNativeMap()
        map.putInt("status", status)
        map.putString("deviceId", deviceId)
        array.pushMap(map)
        Log.i(this::class.simpleName, "onDeviceStatusUpdateEvent----------$array")
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("DeviceStatusUpdateEvent", array)
    }

    @ReactMethod
    fun subscribeDeviceStatus(deviceId: String) {
        // This emits DeviceStatusEvent with the bare isOnline value, not the array format of
        // DeviceStatusUpdateEvent. A new subscription replaces the previous one.
        AppMqtt.instance().unregisterOnlineStatusCallback(mDeviceStatusCallback)
        AppMqtt.instance().registerOnlineStatusCallback(object : DeviceOnlineStatusCallback {
            override fun onlineStatusChange(onlineStatusList: MutableList<DeviceOnlineStatus>?) {
                onlineStatusList?.forEach {
                    // Only entries for the subscribed deviceId are emitted; null entries in the
                    // list are skipped.
                    if (null != it && deviceId == it.deviceId) {
                        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                            .emit("DeviceStatusEvent", it.isOnline)
                    }
                }
            }
        }.also { mDeviceStatusCallback = it })
    }

    @ReactMethod
    fun unSubscribeDP() {
        mTBDevice?.let {
            // Which listeners are removed depends on the device's current lineType; a mesh device
            // drops the MQTT callbacks that subscribeDP2 registered for it too.
            when (it.lineType) {
                LineTypeEnum.BLUETOOTH.value -> {
                    // Removing the package callback and disconnecting stops Bluetooth traffic for
                    // the device; mTBDevice keeps its value afterwards.
                    BlePackageUtil.instance.unregisterBlePackageCallback(blePackageCallback)
                    BleManager.instance().disconnect()
                }

                LineTypeEnum.BLE_SIG_MESH.value -> {
                    AppSigMesh.instance().unregisterOnlineStatusListener(mMeshOnlineStatusListener)
                    AppSigMesh.instance().unregisterNodeAttributeUpdateCallback(
                        mNodeAttributeUpdateCallback
                    )
                    AppMqtt.instance().unregisterOnlineStatusCallback(mDeviceOnlineStatusCallback)
                    AppMqtt.instance()
                        .unregisterDeviceAttributeUpdateCallback(mDeviceAttribueUpdateCallback)
                }

                else -> {
                    AppMqtt.instance().unregisterOnlineStatusCallback(mDeviceOnlineStatusCallback)
                    AppMqtt.instance()
                        .unregisterDeviceAttributeUpdateCallback(mDeviceAttribueUpdateCallback)
                }
            }
        }
    }

    /**
     * Removes the MQTT listeners and the BLE package callback regardless of lineType. The
     * connect-change callback is cleared before disconnecting, so the disconnect no longer reaches
     * the handler that emits status events.
     */
    @ReactMethod
    fun unSubscribeBLEDP() {
        AppMqtt.instance().unregisterOnlineStatusCallback(mDeviceOnlineStatusCallback)
        AppMqtt.instance().unregisterDeviceAttributeUpdateCallback(mDeviceAttribueUpdateCallback)

        BlePackageUtil.instance.unregisterBlePackageCallback(blePackageCallback)
        BleManager.instance().setBleConnectChangeCallback(null)
        BleManager.instance().disconnect()
    }

    private fun addIRnFuncCallback(callback: IRnNativeFuncCallback) {
        mIRnNativeFuncCallback.add(callback)
    }

    /**
     * Each pending entry sees this result; an entry whose func matches answers its JS callback and
     * removes itself, the others keep waiting for their own func.
     */
    override fun onNativeFuncCallback(func: String, code: Int, message: Any?) {
        // Iterates over a copy because matching entries remove themselves inside callback;
        // iterating the live list would throw ConcurrentModificationException. For example, two
        // pending calls for the same func are both answered by one report.
        ArrayList(mIRnNativeFuncCallback).forEach { it.callback(func, code, message) }
    }

    /**
     * Scene functions are served directly through TSmartApi using the current family id;
     * BLE_CALLBACK only registers the BLE package callback; any other name is forwarded as a
     * broadcast.
     */
    @ReactMethod
    fun callNativeFunc(func: String, params: ReadableMap, callback: Callback) {
        Log.i("RNNetworkModule", "routerToNativeFunc----------func=$func params=$params")
        when (func) {
            "SCENE_LINKAGE_CUSTOM_SCENE_LIST" ->// 获取自定义情景列表
                TSmartApi.TSmartSceneLinkage().customSceneList(
                    params.getString("deviceId"),
                    TSmartApi.TSmartFamily().currentFamily.id,
                    CustomSceneListCallback(callback)
                )

            "SCENE_LINKAGE_SCENE_Delete" ->// 获取情景删除
                TSmartApi.TSmartSceneLinkage().deleteScene(
                    TSmartApi.TSmartFamily().currentFamily.id,
                    params.getString("id"),
                    DeleteSceneCallback(callback)
                )

            "SCENE_LINKAGE_RECOMMEND_SCENE_LIST" ->    // 获取推荐场景列表
                TSmartApi.TSmartSceneLinkage().recommendSceneList(
                    params.getString("id"),
                    RecommendSceneListCallback(callback)
                )

            "SCENE_LINKAGE_CUSTOM_SCENE_ADD_EDIT" ->        // 新增或编辑自定义情景
                TSmartApi.TSmartSceneLinkage().customSceneAddOrEdit(
                    params.getString("id"),
                    TSmartApi.TSmartFamily().currentFamily.id,
                    params.getString("sceneName"),
                    params.getString("actions"),
                    params.getString("deviceId"),
                    params.getInt("type"),
                    params.getString("picture"),
                    CustomSceneAddOrEditCallback(callback)
                )

            "BLE_CALLBACK" -> BlePackageUtil.instance.registerBlePackageCallback(blePackageCallback)
            else -> {
                // Forwards the function name and params as a serialisable HashMap. The JS callback
                // is answered only when onNativeFuncCallback later reports the same func name, and
                // never otherwise.
                val intent = Intent("com.velrivik.tsmart.RN_FUNC_ACTION")
                intent.putExtra("func", func)
                intent.putExtra("params", params.toHashMap() as Serializable)
                Utils.sendBroadcast(mContext, intent)
                addIRnFuncCallback(object : IRnNativeFuncCallback {
                    override fun callback(typeFunc: String, code: Int, message: Any?) {
                        if (typeFunc == func) {
                            mIRnNativeFuncCallback.remove(this)
                            callback.invoke(code, message)
                        }
                    }
                })
            }
        }
    }

    /**
     * Sends commands to the current device. It needs a current device and non-empty productId and
     * uid; otherwise, or when the JSON cannot be parsed (which yields an empty list), nothing is
     * sent.
     */
    @ReactMethod
    fun sendDP(command: ReadableArray, productId: String, uid: String) {
        if (mTBDevice == null || TextUtils.isEmpty(productId) || TextUtils.isEmpty(uid)) {
            return
        }
        val attributeType = MqttDataTypeToken().type
        val deCodeData = try {
            mGson.fromJson<List<MqttData>>(command.toString(), attributeType)
        } catch (e: Exception) {
            ArrayList()
        }

        // Entries are matched to the raw array by position. The command Gson produced is replaced:
        // an entry with a "command" array becomes one attribute per element, and an entry without
        // one is itself turned into a single attribute.
        if (deCodeData.isNotEmpty()) {
            var index = 0
            deCodeData.forEach {
                val map = command.getMap(index)
                if (null != map && map.hasKey("command")) {
                    val array = command.getMap(index)?.getArray("command")
                    if (null != array) {
                        it.command = transformDBData(
                            array,
                            mTBDevice!!.lineType == LineTypeEnum.BLUETOOTH.value
                        )
                    }
                } else {
                    val mapCommand = command.getMap(index)
                    if (null != mapCommand) {
                        val attrs = ArrayList<TBAttribute>()
                        val tbAttribute =
                            transformDBMapData(
                                mapCommand,
                                mTBDevice!!.lineType == LineTypeEnum.BLUETOOTH.value
                            )
                        attrs.add(tbAttribute)
                        it.command = attrs
                    }
                }
                index++
            }
            mTBDevice?.apply {
                when (lineType) {
                    LineTypeEnum.BLUETOOTH.value -> {
                        for (data in deCodeData) {
                            val bleData = BleData()
                            bleData.uuidServices = BlePackageUtil.UUID_SERVICE
                            bleData.uuidCharacteristic = BlePackageUtil.UUID_WRITE
                            // Each entry is packed into its own frame with command 0x83 and
                            // written to UUID_WRITE, so one call can produce several BLE writes.
                            bleData.data = BlePackageUtil.instance.onPacking(0x83, ITVTools.parseByteArray(data.command))
                            BleManager.instance().send(bleData)
                            MyLogger.commLog()
                                .i("RN sendDP:productId=$productId;uid=$uid;data=${mGson.toJson(bleData)}")
                        }
                    }

                    LineTypeEnum.BLE_SIG_MESH.value -> {
                        // When mesh-online, each entry is sent straight to the node. When offline,
                        // the whole list goes through the gateway using the gateway's productId
                        // and uid. A device without a bound gateway id gets nothing sent.
                        if (mTBDevice!!.isMeshOnline) {
                            for (data in deCodeData) {
                                AppSigMesh.instance()
                                    .setAttribute(
                                        mTBDevice!!.unicastAddr,
                                        data.command
                                    )
                            }
                        } else {
                            //mesh离线时通过网关发送
                            mTBDevice!!.gateway?.apply {
                                if (!TextUtils.isEmpty(id)) {//已绑定网关
                                    AppMqtt.instance()
                                        .sendSubDataPoint(
                                            this.productId,
                                            this.uid,
                                            deCodeData,
                                            SendSubDataPointCallback
                                        )
                                }
                            }

                        }
                        MyLogger.commLog()
                            .i("RN sendDP:productId=$productId;uid=$uid;data=${mGson.toJson(deCodeData)}")
                    }

                    else -> {
                        // Any other lineType sends over MQTT using the productId and uid passed
                        // from JS.
                        AppMqtt.instance()
                            .sendSubDataPoint(
                                productId,
                                uid,
                                deCodeData,
                                object : MqttSendCallback {
                                    override fun onSendComplete(mqttCommand: MqttCommand?) {
                                        Log.i("lmorgan", "发送结果=" + mqttCommand!!.result)
                                    }
                                })
                    }
                }
            }
        }
    }

    /**
     * Always takes the Bluetooth path with 1/0 booleans, whatever the device's lineType. A Gson
     * parse exception propagates to the caller.
     */
    @ReactMethod
    fun sendDP2(command: ReadableArray, productId: String, uid: String) {
        if (mTBDevice == null || TextUtils.isEmpty(productId) || TextUtils.isEmpty(uid)) {
            return
        }
        val attributeType = object : TypeToken<List<MqttData>>() {}.type
        val deCodeData = mGson.fromJson<List<MqttData>>(command.toString(), attributeType)

        var index = 0
        deCodeData.forEach {
            val map = command.getMap(index)
            if (null != map && map.hasKey("command")) {
                val array = command.getMap(index)?.getArray("command")
                if (null != array) {
                    it.command = transformDBData(array, true)
                }
            } else {
                val mapCommand = command.getMap(index)
                if (null != mapCommand) {
                    val attrs = ArrayList<TBAttribute>()
                    val tbAttribute =
                        transformDBMapData(
                            mapCommand,
                            true
                        )
                    attrs.add(tbAttribute)
                    it.command = attrs
                }
            }
            index++
        }
        for (data in deCodeData) {
            val bleData = BleData()
            bleData.uuidServices = BlePackageUtil.UUID_SERVICE
            bleData.uuidCharacteristic = BlePackageUtil.UUID_WRITE
            bleData.data = BlePackageUtil.instance.onPacking(0x83, ITVTools.parseByteArray(data.command))
            BleManager.instance().send(bleData)
            MyLogger.commLog()
                .i("RN sendDP:productId=$productId;uid=$uid;data=${mGson.toJson(bleData)}")
        }
    }

    /**
     * Converts each map element in order and skips null elements; isBle is passed through
     * unchanged.
     */
    private fun transformDBData(data: ReadableArray, isBle: Boolean = false): ArrayList<TBAttribute> {
        val list = ArrayList<TBAttribute>()
        for (i in 0 until data.size()) {
            data.getMap(i)?.let {
                list.add(transformDBMapData(it, isBle))
            }
        }
        return list
    }

    /**
     * Registers the receiver for CONNECTIVITY_ACTION only when none is held, so repeated calls do
     * not stack receivers.
     */
    @ReactMethod
    fun registerReceiver() {
        if (null == connectiveBroadcastReceiver) {
            connectiveIntentFilter = IntentFilter()
            connectiveIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            connectiveBroadcastReceiver = ConnectiveBroadcastReceiver(mContext)
            mContext.registerReceiver(connectiveBroadcastReceiver, connectiveIntentFilter) //注册广播
        }
    }

    @ReactMethod
    fun unRegisterReceiver() {
        // Clearing the field after unregistering lets a later registerReceiver register again.
        connectiveBroadcastReceiver?.let {
            mContext.unregisterReceiver(it)
            connectiveBroadcastReceiver = null
        }
    }

    /**
     * Accepts both short keys ("t", "i", "v") and long keys ("type", "index", "value"); each field
     * falls back to its long key when the short one is absent. An unrecognised type returns an
     * empty attribute.
     */
    private fun transformDBMapData(data: ReadableMap, isBle: Boolean = false): TBAttribute {
        val type = data.getInt(if (!data.hasKey("t")) "type" else "t")
        return when {
            type == DataTypeEnum.VARCHAR.value -> {
                TBAttribute.newStringAttribute(
                    if (data.hasKey("i")) data.getInt("i") else data.getInt("index"),
                    if (data.hasKey("v")) data.getString("v") else data.getString("value")
                )
            }

            // JS numbers come through toArrayList as Doubles. Each is narrowed to a byte, and a
            // non-number becomes 0. For example, [255, 16] becomes the bytes -1 and 16 before hex
            // encoding.
            type == DataTypeEnum.BYTE_ARRAY.value -> {
                val array = ArrayList<Any>().apply {
                    if (data.hasKey("v")) data.getArray("v")?.run {
                        addAll(this.toArrayList())
                    } else {
                        data.getArray("value")?.run {
                            addAll(this.toArrayList())
                        }
                    }
                }
                val bytes = ByteArray(array.size)
                for (index in bytes.indices) {
                    val f = array[index] as? Double
                    bytes[index] = f?.toInt()?.toByte() ?: 0
                }
                TBAttribute.newTBAttribute(
                    if (data.hasKey("i")) data.getInt("i") else data.getInt("index"),
                    DataTypeEnum.BYTE_ARRAY,
                    Tools.bytesToHexString(bytes)
                )
            }

            type == DataTypeEnum.BYTE.value -> {
                // The value is read as an Int and narrowed only to Short, so 200 stays 200.
                TBAttribute.newByteAttribute(
                    if (data.hasKey("i")) data.getInt("i") else data.getInt("index"),
                    (if (data.hasKey("v")) data.getInt("v") else data.getInt("value")).toShort()
                )
            }

            type == DataTypeEnum.SIGNED_BYTE.value -> {
                // Narrowed to Byte, so 200 becomes -56.
                TBAttribute.newSignedByteAttribute(
                    if (data.hasKey("i")) data.getInt("i") else data.getInt("index"),
                    (if (data.hasKey("v")) data.getInt("v") else data.getInt("value")).toByte()
                )
            }

            type == DataTypeEnum.SHORT.value -> {
                TBAttribute.newShortAttribute(
                    if (data.hasKey("i")) data.getInt("i") else data.getInt("index"),
                    if (data.hasKey("v")) data.getInt("v") else data.getInt("value")
                )
            }

            type == DataTypeEnum.SIGNED_SHORT.value -> {
                // Narrowed to Short, so 40000 becomes -25536.
                TBAttribute.newSignedShortAttribute(
                    if (data.hasKey("i")) data.getInt("i") else data.getInt("index"),
                    (if (data.hasKey("v")) data.getInt("v") else data.getInt("value")).toShort()
                )
            }

            type == DataTypeEnum.INT.value -> {
                // Widened to Long; the value is still read through getInt.
                TBAttribute.newIntAttribute(
                    if (data.hasKey("i")) data.getInt("i") else data.getInt("index"),
                    (if (data.hasKey("v")) data.getInt("v") else data.getInt("value")).toLong()
                )
            }

            type == DataTypeEnum.SIGNED_INT.value -> {
                TBAttribute.newSignedIntAttribute(
                    if (data.hasKey("i")) data.getInt("i") else data.getInt("index"),
                    if (data.hasKey("v")) data.getInt("v") else data.getInt("value")
                )
            }

            type == DataTypeEnum.FLOAT.value -> {
                // The value is read as a Double and narrowed to Float.
                TBAttribute.newFloatAttribute(
                    if (data.hasKey("i")) data.getInt("i") else data.getInt("index"),
                    (if (data.hasKey("v")) data.getDouble("v") else data.getDouble("value")).toFloat()
                )
            }

            type == DataTypeEnum.BOOL.value -> {
                TBAttribute.newTBAttribute().apply {
                    this.i = if (data.hasKey("i")) data.getInt("i") else data.getInt("index")
                    this.t = DataTypeEnum.BOOL.value
                    // For Bluetooth the boolean is stored as 1 or 0, for example true becomes 1;
                    // otherwise it stays a Boolean.
                    this.v = if (isBle)
                        if (if (data.hasKey("v")) data.getBoolean("v") else data.getBoolean("value")) 1 else 0
                    else
                        if (data.hasKey("v")) data.getBoolean("v") else data.getBoolean("value")
                }
            }

            else -> {
                TBAttribute.newTBAttribute()
            }
        }
    }
}
