/*
 * Tests RNDeviceDetailActivity and RNNetworkModule, the native side of a React Native device
 * panel. start() may log in and load the family devices, then sets TBReactNative.rnName, opens the
 * page and takes the module its React host built from RnPackages. Module methods are called
 * through call(), which wraps a one-shot Callback and waits for its arguments. What the module
 * pushes to JS is read from the RCTDeviceEventEmitter events list, filtered by event name. Device
 * traffic runs over StubCloud's MQTT broker, AppSigMesh's mesh, and Robolectric Bluetooth shadows
 * reached through BleTestBase's scanner, adapter and advertise.
 */
package com.velrivik.lib.rn.ui

import android.bluetooth.*
import android.content.Intent
import android.net.ConnectivityManager
import android.view.*
import android.widget.TextView
import com.facebook.react.*
import com.facebook.react.bridge.*
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.velrivik.base.R
import com.velrivik.lib.itv.*
import com.velrivik.lib.rn.RnPackages
import com.velrivik.lib.rn.TBReactNative
import com.velrivik.lib.rn.react.RNNetworkModule
import com.velrivik.setupnet.BleTestBase
import com.velrivik.tsmart.AppSigMesh
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.OnBindDeviceCallback
import com.velrivik.tsmart.interfaces.TSmartApi.TSmartUser
import com.velrivik.tsmart.interfaces.TSmartEnvironment
import com.velrivik.tsmart.interfaces.TSmartApi.TSmartDevice
import com.velrivik.tsmart.mesh.NodeInfo
import com.velrivik.tsmart.utils.AppLanguageUtils
import com.velrivik.tsmart.utils.BlePackageUtil
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.json.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Locale
import java.util.UUID

/** The RN panel: launch options, broadcasts, and its module answering JS over cloud, MQTT, mesh and BLE. */
class RNDeviceDetailActivityTest : BleTestBase() {
    /**
     * Set by every start(), so a test must call start() before any module call.
     */
    private lateinit var m: RNNetworkModule
    private val locale = Locale.getDefault()
    /**
     * Each entry is an event name followed by its payload, read as it[0] and it[1].
     */
    private val events get() = (app as ReactApplication).reactNativeHost.reactApplicationContext.getJSModule(RCTDeviceEventEmitter::class.java).events
    /**
     * Payloads of one event name, in order, as strings.
     */
    private fun sent(name: String) = events.filter { it[0] == name }.map { it[1].toString() }
    private fun has(name: String, text: String) = sent(name).any { it.contains(text) }
    /**
     * The cached device; the !! fails fast if the list was not loaded.
     */
    private fun dev(id: String) = TSmartDevice().getDeviceByDeviceId(id)!!
    /**
     * Reads the cloud's current value, not the cached one, so a poll sees a write land.
     */
    private fun point(id: String, key: String) = await<TBDevice> { TSmartDevice().getDeviceInfo_210(id, it) }!!.pointDataMap[key]!!.value

    @After
    fun keepLocale() = AppLanguageUtils.setSettingLanguage(locale)

    /** the page opens (its RN host builds the module); [home]: logged in, devices loaded */
    private fun start(home: Boolean = true, i: Intent = Intent()): RNDeviceDetailActivity {
        if (home) login().also { TSmartDevice().getFamilyDeviceList210("f1001", null, null, 1, 100, null) }
        // The list request is not awaited; polling for d1009 waits until the cache is filled.
        if (home) waitUntil { TSmartDevice().getDeviceByDeviceId("d1009") != null }
        // Set before opening so the root view loads the Panel module, as props() asserts.
        TBReactNative.rnName = "Panel"
        return open<RNDeviceDetailActivity>(i).also { m = RnPackages.getRNNetworkModule() }
    }

    /**
     * The ReactRootView is the content view's first child; its appProperties are the launch
     * options built from the intent.
     */
    private fun props(i: Intent) = (start(false, i).findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ReactRootView)
        .also { assertEquals("Panel", it.jsModuleName) }.appProperties
    /**
     * Calls a native func with an empty map and ignores its answer; idle() lets the posted work
     * run.
     */
    private fun js(func: String) = m.callNativeFunc(func, map()) { }.also { idle() }
    /**
     * setPackage limits delivery to this app's own receivers.
     */
    private fun show(text: String) = app.sendBroadcast(Intent(RNDeviceDetailActivity.ACTION_RN_SHOW_LOADING_ACTIVITY).putExtra("showText", text).setPackage(app.packageName)).also { idle() }
    private fun loading() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.base_tv_loading)
    /**
     * A latest dialog of null counts as not showing.
     */
    private fun showing() = ShadowDialog.getLatestDialog()?.isShowing == true

    /**
     * Turns a callback API into a value: the callback stores its arguments, and the wait ends once
     * it has been called.
     */
    private fun call(f: (Callback) -> Unit): List<Any?> {
        var r: List<Any?>? = null
        f(Callback { r = it.toList() })
        waitUntil { r != null }
        return r!!
    }

    private fun map(vararg kv: Pair<String, Any>) = WritableNativeMap().apply {
        // Maps each Kotlin value to the typed put call; anything not a String, Int or Boolean is
        // cast to ReadableArray, so another type throws ClassCastException.
        kv.forEach { (k, v) -> when (v) { is String -> putString(k, v); is Int -> putInt(k, v); is Boolean -> putBoolean(k, v); else -> putArray(k, v as ReadableArray) } }
    }
    private fun arr(vararg items: WritableNativeMap) = WritableNativeArray().apply { items.forEach { pushMap(it) } }
    /**
     * One data point as the panel sends it: index i, type t and value v in a one-element array.
     */
    private fun dp(i: Int, t: Int, v: Any) = arr(map("i" to i, "t" to t, "v" to v))

    @Test
    fun devicePanelGetsTheDeviceTheCloudAndTheLanguage() {
        val p = props(Intent().putExtra("productId", "p-plug").putExtra("deviceId", "d1001").putExtra("device", "{}"))
        // A device launch carries demo false by default, and language is the current locale's
        // toString.
        assertEquals(listOf(false, "p-plug", "d1001", "{}", locale.toString()), listOf("demo", "productId", "deviceId", "device", "language").map { p.get(it) })
        assertEquals(TSmartEnvironment.getHost(), p.getString("baseURL"))
    }

    @Test
    fun groupPanelGetsTheGroupOnly() {
        val p = props(Intent().putExtra("isDevice", false).putExtra("groupId", "gr1001").putExtra("abstractId", "light").putExtra("familyId", "f1001"))
        // A group launch gets only these four keys: no device, product, demo or baseURL.
        assertEquals(setOf("groupId", "abstractId", "familyId", "language"), p.keySet())
    }

    @Test
    fun loadingShowsItsTextGoesOnDismissAndClosePageDestroysIt() {
        AppLanguageUtils.setSettingLanguage(Locale.ENGLISH)
        val a = start(false)
        show("connectBle")
        // With English set, the connectBle key shows its localized text.
        assertEquals("Connecting...", loading().text)
        js("dismissLoading")
        assertFalse(showing())
        AppLanguageUtils.setSettingLanguage(Locale.SIMPLIFIED_CHINESE)
        show("connectBle")
        // Switching language changes the next text without restarting the page.
        assertEquals("正在连接设备...", loading().text)
        show("other")
        // An unknown key hides the text view instead of showing the raw key.
        assertEquals(View.GONE, loading().visibility)
        js("closeRNPage")
        assertTrue(a.isFinishing)
        // After destroy the dialog is gone and a later show broadcast opens none, so the page's
        // receiver went with it.
        opened.last().pause().stop().destroy()
        assertFalse(showing())
        show("connectBle")
        assertFalse(showing())
    }

    // also a failure answer
    @Test
    fun panelGetsItsTokenThenItsDeviceWithTheCachedPoints() {
        start()
        val old = call { m.requestToken(false, it) }
        // requestToken(false) answers with code 0 and the current token.
        assertEquals(listOf(0, TSmartUser().token), old)
        val new = call { m.requestToken(true, it) }
        // requestToken(true) answers with a token that differs from the old one and is now the
        // current token.
        assertTrue(new == listOf(0, TSmartUser().token) && new != old)
        // Changes only the cached device's point, so a 42 in the answer shows the device JSON is
        // built from the cached points.
        dev("d1001").pointDataMap["countdown"]!!.value = "42"
        val a = call { m.requestDeviceInfo("p-plug", "d1001", it) }
        // Answer shape: code 0, the product info text, then the device JSON.
        assertTrue(a[0] == 0 && a[1].toString().contains("Wi-Fi plug"))
        assertEquals("42", JSONObject(a[2] as String).getJSONObject("pointDataMap").getJSONObject("countdown").getString("value"))
        // The module keeps the device it answered with in mTBDevice.
        assertEquals("d1001", m.mTBDevice!!.deviceId)
        val p = call { m.requestDeviceInfo("p-heater", null, it) }
        // With no device id only two arguments come back: the code and the product info.
        assertTrue(p.size == 2 && p[1].toString().contains("Target temperature"))
        // rule: a cloud error answers JS with cb(code, msg)
        assertEquals(listOf(404, "device not found"), call { m.requestDeviceInfo("p-plug", "d9999", it) })
    }

    @Test
    fun groupInfoDevicesAndControlReachTheBulb() {
        start()
        assertEquals("Living room lights", JSONObject(call { m.requestGroupInfo("gr1001", it) }[1] as String).getString("groupName"))
        // The group's device list for the light abstract starts with the mesh bulb.
        assertEquals("d1004", JSONArray(call { m.requestGroupDeviceList("gr1001", "light", it) }[1] as String).getJSONObject(0).getString("deviceId"))
        val a = call { m.groupDeviceControl("gr1001", arr(map("pointName" to "power_onoff", "dataValue" to true, "pointIndex" to 1, "pointType" to 7)), it) }
        // Group control answers with a map from point name to value.
        assertEquals(listOf(0, """{"power_onoff":true}"""), a)
        // The command reaches the bulb, whose cloud point turns true.
        waitUntil("the bulb") { point("d1004", "power_onoff") == "true" }
    }

    // rule: convertColor's four conversions answer and give the colour back
    @Test
    fun colourConversionsRoundTrip() {
        start(false)
        // Every conversion must answer code 0 with a JSON object.
        fun conv(type: String, json: Any) = call { m.convertColor(type, json.toString(), it) }.let { assertEquals(0, it[0]); JSONObject(it[1] as String) }
        val rgb = """{"r":255,"g":128,"b":0}"""
        val hsv = conv("rgb2Hsv", rgb)
        val hsl = conv("rgb2Hsl", rgb)
        // For r 255, g 128, b 0 the max is 255 and the min 0, so the hue is 60·128/255 ≈ 30.1,
        // rounding to 30. HSV saturation and value are both 100. HSL lightness is (255+0)/2/255 =
        // 50%, and its saturation is 100% because the full range is used.
        assertEquals(listOf(30, 100, 100, 30, 100, 50), listOf(hsv to "h", hsv to "s", hsv to "v", hsl to "h", hsl to "s", hsl to "l").map { Math.round(it.first.getDouble(it.second)).toInt() })
        // Converting back must give exactly the original string, so integer channels survive the
        // round trip and the keys come out as r, g, b.
        assertEquals(listOf(rgb, rgb), listOf(conv("hsv2Rgb", hsv).toString(), conv("hsl2Rgb", hsl).toString()))
    }

    @Test
    fun wifiDeviceGetsCommandsAndItsReportsAndStatusOverMqtt() {
        start()
        val plug = dev("d1001")
        m.subscribeDP("p-plug", plug.deviceUid)
        // Both subscriptions come first, so the command's report and the status change reach JS.
        m.subscribeDeviceStatus("d1001")
        // The command is wrapped with the plug's mac, cmd 99 and the point list.
        m.sendDP(arr(map("mac" to plug.extAddr, "cmd" to 99, "command" to dp(1, 7, false))), "p-plug", plug.deviceUid)
        waitUntil("the report") { has("DPUpdateEvent", """"power_onoff":{"i":1,"t":7,"v":false}""") }
        MqttClient("tcp://" + TSmartEnvironment.getMqttHostPort(), "rn-test", MemoryPersistence()).apply { connect() }
            .apply { publish("tsmart/${plug.deviceUid}/online", """{"deviceId":"d1001","online":0}""".toByteArray(), 1, false) }.disconnect()
        waitUntil("the status") { has("DeviceStatusUpdateEvent", """[{"status":0,"deviceId":"d1001"}]""") }
        // A status change reaches JS twice: as a list in DeviceStatusUpdateEvent and as a bare
        // false in DeviceStatusEvent.
        assertEquals("false", sent("DeviceStatusEvent").last())
        m.unSubscribeDP()
        events.clear()
        m.sendDP(dp(1, 7, true), "p-plug", plug.deviceUid)
        // After unSubscribeDP commands still reach the plug, as its cloud point turns true.
        waitUntil("the plug") { point("d1001", "power_onoff") == "true" }
        Thread.sleep(300)
        idle()
        // The sleep and idle give any late report time to arrive, yet no DPUpdateEvent is emitted.
        assertTrue(sent("DPUpdateEvent").isEmpty())
    }

    @Test
    fun meshBulbReportsAndIsCommandedThroughTheMesh() {
        start()
        val mesh = AppSigMesh.instance()
        mesh.initMeshInfo("f1001", "m1001", "", "", 3)
        // Subscribing before the node exists means its coming online is caught as status 1.
        m.subscribeDP2("d1004", null)
        mesh.provisionDevice("a4c138001004", ByteArray(16), 2, object : OnBindDeviceCallback {
            override fun onComplete(node: NodeInfo?) {}
            override fun onFail(meshAddress: Int, errorCode: Int) {}
        })
        try {
            waitUntil("online") { has("DeviceStatusUpdateEvent", """[{"status":1,"deviceId":"d1004"}]""") }
            // the node's status and its answer to the re-query land under the bulb's points (a new node: lum 100)
            waitUntil("the points") { has("DPUpdateEvent", """"brightness":{"i":3,"t":2,"v":"100"}""") }
            // The bulb is a live mesh node here, so the command goes through the mesh.
            m.sendDP(dp(1, 7, true), "e704b6dfc0094c56a739f002c56d1ff7", dev("d1004").deviceUid)
            // last() checks the newest report, so the true state must be the latest one.
            waitUntil("the node") { sent("DPUpdateEvent").last().contains(""""power_onoff":{"i":1,"t":7,"v":true}""") }
        } finally {
            // Runs even on failure: the subscription ends and node 2 is removed.
            m.unSubscribeDP()
            mesh.kickOut(2, null)
        }
        // unsubscribed: the gateway's MQTT report for the bulb no longer reaches JS
        events.clear()
        // With the bulb marked off the mesh, the next command goes to it through the gateway, as
        // the cloud point poll shows.
        dev("d1004").isMeshOnline = false
        m.sendDP(dp(1, 7, false), "e704b6dfc0094c56a739f002c56d1ff7", dev("d1004").deviceUid)
        waitUntil("the gateway") { point("d1004", "power_onoff") == "false" }
        Thread.sleep(300)
        idle()
        // The sleep and idle give the gateway's report time to arrive, yet none reaches JS after
        // unsubscribing.
        assertTrue(sent("DPUpdateEvent").isEmpty())
    }

    /** the bulb d1005 advertises and is connected */
    private fun connectBulb(): Pair<BluetoothGatt, BluetoothGattCharacteristic> {
        // The app must be scanning before the advertisement is injected.
        waitUntil("the scan") { scanner.scanCallbacks.isNotEmpty() }
        advertise("A4C138001005", "100288")
        val device = adapter.getRemoteDevice("A4:C1:38:00:10:05")
        // Takes the newest GATT client the app opened on that device.
        val gatt = shadowOf(device).bluetoothGatts.last()
        fun uuid(s: String) = UUID.fromString(s)
        val notify = BluetoothGattCharacteristic(uuid(BlePackageUtil.UUID_NOTIFY), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        // 00002902-… is the standard Client Characteristic Configuration descriptor, so enabling
        // notifications has a descriptor to write.
        notify.addDescriptor(BluetoothGattDescriptor(uuid("00002902-0000-1000-8000-00805f9b34fb"), 0))
        // One service with a notify and a write characteristic under BlePackageUtil's UUIDs, so
        // service discovery finds what the app looks for.
        shadowOf(gatt).addDiscoverableService(BluetoothGattService(uuid(BlePackageUtil.UUID_SERVICE), 0).apply {
            addCharacteristic(notify)
            addCharacteristic(BluetoothGattCharacteristic(uuid(BlePackageUtil.UUID_WRITE), BluetoothGattCharacteristic.PROPERTY_WRITE, 0))
        })
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        // idle(1000) gives the connect sequence time to discover the service and write its first
        // frame.
        idle(1000)
        return gatt to notify
    }

    /**
     * Byte 3 of the last written frame, masked to 0–255, is read as its command.
     */
    private fun cmd(gatt: BluetoothGatt) = shadowOf(gatt).latestWrittenBytes[3].toInt() and 0xFF
    /**
     * The points sit from byte 6 up to, but not including, the last byte; the first point is
     * returned as index and value.
     */
    private fun written(gatt: BluetoothGatt) = shadowOf(gatt).latestWrittenBytes.let { f -> ITVTools.getPoints(f.copyOfRange(6, f.size - 1))[0].let { listOf(it.i, it.v) } }
    private fun notify(c: Pair<BluetoothGatt, BluetoothGattCharacteristic>, cmd: Int, a: TBAttribute) =
        shadowOf(c.first).gattCallback.onCharacteristicChanged(c.first, c.second, BlePackageUtil.instance.onPacking(cmd, ITVTools.parseByteArray(listOf(a)))).also { idle() }

    @Test
    fun bluetoothBulbConnectsReportsAndTakesFramesThenTheAppConnectsIt() {
        start()
        m.subscribeDP2("d1005", null)
        var c = connectBulb()
        assertEquals("""[{"status":1,"deviceId":"d1005"}]""", sent("DeviceStatusUpdateEvent").last())
        // On connect the app reports status 1 and writes a 0x82 frame first.
        assertEquals(0x82, cmd(c.first))
        notify(c, 0x81, TBAttribute.newShortAttribute(2, 40))
        // A short attribute 40 at index 2 surfaces as brightness, with the string value "40".
        assertTrue(sent("DPUpdateEvent").last().contains(""""brightness":{"i":2,"t":2,"v":"40"}"""))
        m.sendDP(dp(1, 7, true), "p-bt-bulb", dev("d1005").deviceUid)
        idle()
        // sendDP writes a 0x83 frame carrying point 1 set to true.
        assertEquals(listOf<Any>(0x83, 1, true), listOf(cmd(c.first)) + written(c.first))
        m.sendDP2(arr(map("index" to 2, "type" to 2, "value" to 60)), "p-bt-bulb", dev("d1005").deviceUid)
        idle()
        // sendDP2 takes index, type and value keys but writes the same point layout.
        assertEquals(listOf<Any>(2, 60), written(c.first))
        m.unSubscribeBLEDP()
        // unSubscribeBLEDP closes the GATT connection.
        assertTrue(shadowOf(c.first).isClosed)
        // the app connects (RnFuncBroadcast) and answers JS; BLE_CALLBACK brings the data
        m.callNativeFunc("BLE_CALLBACK", map()) { }
        val got = mutableListOf<List<Any?>>()
        // Each answer is collected, so the single-element check below also shows it answered only
        // once, after the connection came up.
        m.callNativeFunc("subscribeBLEDP", map("deviceId" to "d1005")) { got += it.toList() }
        idle()
        c = connectBulb()
        assertEquals(listOf(listOf<Any?>(0, """{"deviceId":"d1005","status":1}""")), got)
        assertEquals(0x82, cmd(c.first))
        notify(c, 0x83, TBAttribute.newTBAttribute(1, DataTypeEnum.BOOL, true))
        // A 0x83 frame from the bulb is reported to JS just like the 0x81 one.
        assertTrue(sent("DPUpdateEvent").last().contains(""""power_onoff":{"i":1,"t":7,"v":true}"""))
    }

    @Test
    fun nativeFuncsCallTheCloudOrWaitForTheApp() {
        start()
        // Each native func must answer code 0; its second argument is returned as text.
        fun nf(f: String, vararg kv: Pair<String, Any>) = call { m.callNativeFunc(f, map(*kv), it) }.also { assertEquals(0, it[0]) }[1].toString()
        fun custom() = nf("SCENE_LINKAGE_CUSTOM_SCENE_LIST", "deviceId" to "d1006")
        assertTrue(custom().contains("s1002"))
        assertTrue(nf("SCENE_LINKAGE_RECOMMEND_SCENE_LIST", "id" to "d1006").contains("Eco night"))
        val id = nf("SCENE_LINKAGE_CUSTOM_SCENE_ADD_EDIT", "id" to "", "sceneName" to "Cosy", "actions" to "[]", "deviceId" to "d1006", "type" to 1, "picture" to "p")
        assertTrue(custom().contains("Cosy"))
        // The add answer is the new id as a JSON string, hence the quotes are trimmed before the
        // delete.
        nf("SCENE_LINKAGE_SCENE_Delete", "id" to id.trim('"'))
        assertFalse(custom().contains("Cosy"))
        val got = mutableListOf<List<Any?>>()
        m.callNativeFunc("getPhoneInfo", map()) { got += it.toList() }
        m.callNativeFunc("getWifi", map()) { got += it.toList() }
        // Pending funcs are answered by name through onNativeFuncCallback, in any order.
        m.onNativeFuncCallback("getWifi", 0, "home")
        m.onNativeFuncCallback("getPhoneInfo", 0, "late")
        // A second answer for getWifi is dropped, because its call was already answered.
        m.onNativeFuncCallback("getWifi", 0, "again")
        assertEquals(listOf(listOf<Any?>(0, "home"), listOf<Any?>(0, "late")), got)
    }

    @Test
    fun networkChangesReachJsWhileRegistered() {
        start(false)
        m.registerReceiver()
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        // single() fails if the broadcast produced anything but one event.
        assertTrue(JSONObject(sent("NetworkStatusEvent").single()).getBoolean("isConnected"))
        m.unRegisterReceiver()
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        // The broadcast sent after unRegisterReceiver adds no event.
        assertEquals(1, sent("NetworkStatusEvent").size)
    }
}
