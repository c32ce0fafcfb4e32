package com.velrivik.lib.rn.react

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.net.ConnectivityManager
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.itv.ITVTools
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.lib.rn.RnPackages
import com.velrivik.lib.rn.ui.RNDeviceDetailActivity
import com.velrivik.setupnet.BleTestBase
import com.velrivik.stub.cloud.StubCloud
import com.velrivik.tsmart.AppSigMesh
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.OnBindDeviceCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.mesh.NodeInfo
import com.velrivik.tsmart.utils.BlePackageUtil
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** The RN module as the RN host builds it, answering JS over the stand-in cloud, MQTT, the mesh and Robolectric's BLE. */
class RNNetworkModuleTest : BleTestBase() {
    private lateinit var m: RNNetworkModule
    private val events get() = (app as ReactApplication).reactNativeHost.reactApplicationContext.getJSModule(RCTDeviceEventEmitter::class.java).events
    private fun sent(name: String) = events.filter { it[0] == name }.map { it[1].toString() }
    private fun dev(id: String) = TSmartApi.TSmartDevice().getDeviceByDeviceId(id)!!

    /** the RN page is open (it builds the module); [home]: logged in with the family's devices loaded */
    private fun start(home: Boolean = true) {
        if (home) {
            login()
            TSmartApi.TSmartDevice().getFamilyDeviceList210("f1001", null, null, 1, 100, null)
            waitUntil { TSmartApi.TSmartDevice().getDeviceByDeviceId("d1009") != null }
        }
        open<RNDeviceDetailActivity>(Intent())
        m = RnPackages.getRNNetworkModule()
    }

    /** a JS call and its answer */
    private fun call(f: (Callback) -> Unit): List<Any?> {
        var r: List<Any?>? = null
        f(Callback { r = it.toList() })
        waitUntil { r != null }
        return r!!
    }

    private fun map(vararg kv: Pair<String, Any>) = WritableNativeMap().apply {
        kv.forEach { (k, v) -> when (v) { is String -> putString(k, v); is Int -> putInt(k, v); is Boolean -> putBoolean(k, v); else -> putArray(k, v as WritableNativeArray) } }
    }
    private fun arr(vararg items: WritableNativeMap) = WritableNativeArray().apply { items.forEach { pushMap(it) } }
    private fun point(id: String, key: String) = await<TBDevice> { TSmartApi.TSmartDevice().getDeviceInfo_210(id, it) }!!.pointDataMap[key]!!.value

    // J-RNNetworkModule-1
    @Test
    fun tokenIsTheCachedOneOrANewLogin() {
        start()
        val old = call { m.requestToken(false, it) }
        assertEquals(listOf(0, TSmartApi.TSmartUser().token), old)
        val new = call { m.requestToken(true, it) }
        assertEquals(listOf(0, TSmartApi.TSmartUser().token), new)
        assertNotEquals(old, new)
    }

    // J-RNNetworkModule-2 J-RequestDeviceInfoSuccessCallback-1
    @Test
    fun deviceInfoGivesThePanelAndTheDeviceWithItsCachedPoints() {
        start()
        dev("d1001").pointDataMap["countdown"]!!.value = "42"
        val a = call { m.requestDeviceInfo("p-plug", "d1001", it) }
        assertEquals(0, a[0])
        assertTrue(a[1].toString().contains("Wi-Fi plug"))
        assertEquals("42", JSONObject(a[2] as String).getJSONObject("pointDataMap").getJSONObject("countdown").getString("value"))
        assertEquals("d1001", m.mTBDevice!!.deviceId)
        val p = call { m.requestDeviceInfo("p-heater", null, it) }
        assertEquals(2, p.size)
        assertTrue(p[1].toString().contains("Target temperature"))
    }

    // rule: a cloud error answers JS with cb(code, msg)
    @Test
    fun cloudErrorAnswersWithCodeAndMsg() {
        start()
        assertEquals(listOf(404, "device not found"), call { m.requestDeviceInfo("p-plug", "d9999", it) })
        assertEquals(404, call { m.requestGroupInfo("gr9999", it) }[0])
    }

    // J-RNNetworkModule-3 J-RNNetworkModule-4 J-RNNetworkModule-5
    @Test
    fun groupInfoDevicesAndControlReachTheBulb() {
        start()
        assertEquals("Living room lights", JSONObject(call { m.requestGroupInfo("gr1001", it) }[1] as String).getString("groupName"))
        assertEquals("d1004", JSONArray(call { m.requestGroupDeviceList("gr1001", "light", it) }[1] as String).getJSONObject(0).getString("deviceId"))
        val a = call { m.groupDeviceControl("gr1001", arr(map("pointName" to "power_onoff", "dataValue" to true, "pointIndex" to 1, "pointType" to 7)), it) }
        assertEquals(listOf(0, "{\"power_onoff\":true}"), a)
        waitUntil("the bulb") { point("d1004", "power_onoff") == "true" }
    }

    // rule: the four colour conversions answer; rgb -> hsv -> rgb and rgb -> hsl -> rgb give the colour back
    @Test
    fun colourConversionsRoundTrip() {
        start(false)
        fun conv(type: String, json: Any) = call { m.convertColor(type, json.toString(), it) }.let { assertEquals(0, it[0]); JSONObject(it[1] as String) }
        val hsv = conv("rgb2Hsv", """{"r":255,"g":128,"b":0}""")
        assertEquals(listOf(30.0, 100.0, 100.0), listOf("h", "s", "v").map { Math.round(hsv.getDouble(it)).toDouble() })
        assertEquals("""{"r":255,"g":128,"b":0}""", conv("hsv2Rgb", hsv).toString())
        val hsl = conv("rgb2Hsl", """{"r":0,"g":0,"b":255}""")
        assertEquals(listOf(240.0, 100.0, 50.0), listOf("h", "s", "l").map { Math.round(hsl.getDouble(it)).toDouble() })
        assertEquals("""{"r":0,"g":0,"b":255}""", conv("hsl2Rgb", hsl).toString())
    }

    // J-RNNetworkModule-7 J-RNNetworkModule-8 J-RNNetworkModule-9 J-RNNetworkModule-10 J-RNNetworkModule-13 (MQTT)
    @Test
    fun wifiDeviceGetsCommandsAndItsReportsAndStatusOverMqtt() {
        start()
        val plug = dev("d1001")
        m.subscribeDP("p-plug", plug.deviceUid)
        m.subscribeDeviceStatus("d1001")
        m.sendDP(arr(map("mac" to plug.extAddr, "cmd" to 99, "command" to arr(map("i" to 1, "t" to 7, "v" to false)))), "p-plug", plug.deviceUid)
        waitUntil("the report") { sent("DPUpdateEvent").any { it.contains("\"power_onoff\":{\"i\":1,\"t\":7,\"v\":false}") } }
        val mqtt = MqttClient("tcp://127.0.0.1:${StubCloud.MQTT_PORT}", "rn-test", MemoryPersistence()).apply { connect() }
        mqtt.publish("tsmart/${plug.deviceUid}/online", """{"deviceId":"d1001","online":0}""".toByteArray(), 1, false)
        mqtt.disconnect()
        waitUntil("the status") { sent("DeviceStatusUpdateEvent").contains("""[{"status":0,"deviceId":"d1001"}]""") }
        assertEquals("false", sent("DeviceStatusEvent").last())
        m.unSubscribeDP()
        events.clear()
        m.sendDP(arr(map("i" to 1, "t" to 7, "v" to true)), "p-plug", plug.deviceUid)
        waitUntil("the plug") { point("d1001", "power_onoff") == "true" }
        Thread.sleep(300)
        idle()
        assertTrue(sent("DPUpdateEvent").isEmpty())
    }

    // J-RNNetworkModule-7 J-RNNetworkModule-8 J-RNNetworkModule-16 J-RNNetworkModule-13 (SIG mesh)
    @Test
    fun meshBulbReportsAndIsCommandedThroughTheMesh() {
        start()
        val mesh = AppSigMesh.instance()
        mesh.initMeshInfo("f1001", "m1001", "", "", 3)
        m.subscribeDP2("d1004", null)
        mesh.provisionDevice("a4c138001004", ByteArray(16), 2, object : OnBindDeviceCallback {
            override fun onComplete(node: NodeInfo?) {}
            override fun onFail(meshAddress: Int, errorCode: Int) {}
        })
        try {
            waitUntil("online") { sent("DeviceStatusUpdateEvent").contains("""[{"status":1,"deviceId":"d1004"}]""") }
            // the node answers the re-query of the device's points: those it holds
            waitUntil("the points") { sent("DPUpdateEvent").any { JSONArray(it).getJSONObject(0).getJSONObject("command").keys().asSequence().toSet() == setOf("power_onoff", "color_temp") } }
            m.sendDP(arr(map("i" to 1, "t" to 7, "v" to true)), "e704b6dfc0094c56a739f002c56d1ff7", dev("d1004").deviceUid)
            waitUntil("the node") { sent("DPUpdateEvent").last().contains("\"power_onoff\":{\"i\":1,\"t\":7,\"v\":true}") }
        } finally {
            m.unSubscribeDP()
            mesh.kickOut(2, null)
        }
    }

    /** the bulb d1005 advertises, takes the connection and offers its service */
    private fun connectBulb(): Pair<BluetoothGatt, BluetoothGattCharacteristic> {
        waitUntil("the scan") { scanner.scanCallbacks.isNotEmpty() }
        advertise("A4C138001005", "100288")
        val device = adapter.getRemoteDevice("A4:C1:38:00:10:05")
        val gatt = shadowOf(device).bluetoothGatts.last()
        fun uuid(s: String) = UUID.fromString(s)
        val notify = BluetoothGattCharacteristic(uuid(BlePackageUtil.UUID_NOTIFY), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        notify.addDescriptor(BluetoothGattDescriptor(uuid("00002902-0000-1000-8000-00805f9b34fb"), 0))
        shadowOf(gatt).addDiscoverableService(BluetoothGattService(uuid(BlePackageUtil.UUID_SERVICE), 0).apply {
            addCharacteristic(notify)
            addCharacteristic(BluetoothGattCharacteristic(uuid(BlePackageUtil.UUID_WRITE), BluetoothGattCharacteristic.PROPERTY_WRITE, 0))
        })
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        idle(1000)
        return gatt to notify
    }

    private fun cmd(gatt: BluetoothGatt) = shadowOf(gatt).latestWrittenBytes[3].toInt() and 0xFF
    private fun written(gatt: BluetoothGatt) = shadowOf(gatt).latestWrittenBytes.let { f -> ITVTools.getPoints(f.copyOfRange(6, f.size - 1))[0].let { listOf(it.i, it.v) } }
    private fun frame(cmd: Int, vararg a: TBAttribute) = BlePackageUtil.instance.onPacking(cmd, ITVTools.parseByteArray(a.toList()))

    // J-RNNetworkModule-7 J-RNNetworkModule-8 J-RNNetworkModule-13 J-RNNetworkModule-14 J-RNNetworkModule-10 (Bluetooth)
    @Test
    fun bluetoothBulbConnectsReportsAndTakesFrames() {
        start()
        m.subscribeDP2("d1005", null)
        val (gatt, notify) = connectBulb()
        assertEquals("""[{"status":1,"deviceId":"d1005"}]""", sent("DeviceStatusUpdateEvent").last())
        assertEquals(0x82, cmd(gatt))
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, notify, frame(0x81, TBAttribute.newShortAttribute(2, 40)))
        idle()
        assertTrue(sent("DPUpdateEvent").last().contains("\"brightness\":{\"i\":2,\"t\":2,\"v\":\"40\"}"))
        m.sendDP(arr(map("i" to 1, "t" to 7, "v" to true)), "p-bt-bulb", dev("d1005").deviceUid)
        idle()
        assertEquals(0x83, cmd(gatt))
        assertEquals(listOf<Any>(1, true), written(gatt))
        m.sendDP2(arr(map("index" to 2, "type" to 2, "value" to 60)), "p-bt-bulb", dev("d1005").deviceUid)
        idle()
        assertEquals(listOf<Any>(2, 60), written(gatt))
        m.unSubscribeBLEDP()
        assertTrue(shadowOf(gatt).isClosed)
    }

    // J-RnFuncBroadcast-3 J-RNNetworkModule-11 (BLE_CALLBACK)
    @Test
    fun subscribeBleDpConnectsAndAnswersJs() {
        start()
        m.requestDeviceInfo("p-bt-bulb", "d1005") { }
        waitUntil { m.mTBDevice != null }
        m.callNativeFunc("BLE_CALLBACK", map()) { }
        val got = mutableListOf<List<Any?>>()
        m.callNativeFunc("subscribeBLEDP", map("deviceId" to "d1005")) { got += it.toList() }
        idle()
        val (gatt, notify) = connectBulb()
        assertEquals(listOf(listOf<Any?>(0, """{"deviceId":"d1005","status":1}""")), got)
        assertEquals(0x82, cmd(gatt))
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, notify, frame(0x83, TBAttribute.newTBAttribute(1, DataTypeEnum.BOOL, true)))
        idle()
        assertTrue(sent("DPUpdateEvent").last().contains("\"power_onoff\":{\"i\":1,\"t\":7,\"v\":true}"))
    }

    // J-RNNetworkModule-11 (scene funcs) J-RNNetworkModule-12
    @Test
    fun nativeFuncsCallTheCloudOrWaitForTheApp() {
        start()
        fun nf(f: String, vararg kv: Pair<String, Any>) = call { m.callNativeFunc(f, map(*kv), it) }.also { assertEquals(0, it[0]) }[1].toString()
        assertTrue(nf("SCENE_LINKAGE_CUSTOM_SCENE_LIST", "deviceId" to "d1006").contains("s1002"))
        assertTrue(nf("SCENE_LINKAGE_RECOMMEND_SCENE_LIST", "id" to "d1006").contains("Eco night"))
        val id = nf("SCENE_LINKAGE_CUSTOM_SCENE_ADD_EDIT", "id" to "", "sceneName" to "Cosy", "actions" to "[]", "deviceId" to "d1006", "type" to 1, "picture" to "p").trim('"')
        assertTrue(nf("SCENE_LINKAGE_CUSTOM_SCENE_LIST", "deviceId" to "d1006").contains("Cosy"))
        nf("SCENE_LINKAGE_SCENE_Delete", "id" to id)
        assertFalse(nf("SCENE_LINKAGE_CUSTOM_SCENE_LIST", "deviceId" to "d1006").contains("Cosy"))
        val got = mutableListOf<List<Any?>>()
        m.callNativeFunc("getPhoneInfo", map()) { got += it.toList() }
        m.callNativeFunc("getWifi", map()) { got += it.toList() }
        m.onNativeFuncCallback("getWifi", 0, "home")
        m.onNativeFuncCallback("getPhoneInfo", 0, "late")
        assertEquals(listOf(listOf<Any?>(0, "home")), got)
    }

    // J-RNNetworkModule-15
    @Test
    fun networkChangesReachJsWhileRegistered() {
        start(false)
        m.registerReceiver()
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        assertEquals(true, JSONObject(sent("NetworkStatusEvent").single()).getBoolean("isConnected"))
        m.unRegisterReceiver()
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        assertEquals(1, sent("NetworkStatusEvent").size)
    }
}
