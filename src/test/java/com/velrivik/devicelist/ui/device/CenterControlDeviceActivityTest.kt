/*
 * Drives CenterControlDeviceActivity under Robolectric against StubCloud's device d1002. It checks
 * the two channel names and types, renaming, type picking, the online state and the exit when the
 * extra is missing. Each test first runs home() so the family device list is cached. open() then
 * builds the activity and polls the view model until loadingShow turns false. Channel values are
 * read back from the cloud through point(). Paho MQTT clients on StubCloud.MQTT_PORT either listen
 * on the command topic or publish the device's online messages.
 */
package com.velrivik.devicelist.ui.device

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.velrivik.devicelist.vm.device.CenterControlActivityVM
import com.velrivik.stub.cloud.StubCloud
import com.velrivik.test.AppTestBase
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.devicelist.R
import com.velrivik.tsmart.interfaces.TSmartApi
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** The two-channel controller (d1002 in the seed): names and types over MQTT to its simulated device. */
class CenterControlDeviceActivityTest : AppTestBase() {
    /** the screen once the device's fresh data came (a late answer would overwrite what a test changes) */
    private fun open(id: String? = "d1002") = Robolectric.buildActivity(CenterControlDeviceActivity::class.java,
        Intent(app, CenterControlDeviceActivity::class.java).putExtra("deviceId", id)).setup().also { c ->
        if (id != null) waitUntil { ViewModelProviders.of(c.get()).get(CenterControlActivityVM::class.java).loadingShow.value == false }
    }

    /** as coming from home: logged in, with the family's devices loaded */
    private fun home() {
        login()
        // The request's answer is not awaited here; the next line polls the device cache until
        // d1002 appears in it.
        TSmartApi.TSmartDevice().getFamilyDeviceList210("f1001", null, null, 1, 100, null)
        waitUntil { TSmartApi.TSmartDevice().getDeviceByDeviceId("d1002") != null }
    }

    /**
     * Each call goes through getDeviceInfo_210 rather than the cached device, so a poll on it sees
     * what the cloud holds after a write; the !! makes a missing device or point key fail the test
     * at once.
     */
    private fun point(key: String) = await<TBDevice> { TSmartApi.TSmartDevice().getDeviceInfo_210("d1002", it) }!!.pointDataMap[key]!!.value
    private fun text(a: CenterControlDeviceActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheChannelsOfTheDevice() {
        home()
        val sent = mutableListOf<String>()
        // A separate listener client, so what the screen sends is seen from outside the app.
        val mqtt = MqttClient("tcp://127.0.0.1:${StubCloud.MQTT_PORT}", "test-listener", MemoryPersistence()).apply { connect() }
        // The single-level wildcard + matches any device uid, so a command sent to any device
        // while the screen opens is captured.
        mqtt.subscribe("tsmart/+/cmd") { _, m -> sent += String(m.payload) }
        val a = open().get()
        idle()
        // Paho delivers messages on its own thread, so the sleep gives any command time to land
        // before the listener disconnects and the list is checked.
        Thread.sleep(300)
        mqtt.disconnect()
        assertEquals(emptyList<String>(), sent) // the types the device reported are not sent back
        // The title carries the device name and the two labels carry the per-channel name points;
        // the expected strings are d1002's seeded data.
        assertEquals(listOf("Hall controller", "Ceiling", "Fan"), listOf(R.id.base_tv_title, R.id.tv_device_name1, R.id.tv_device_name2).map { text(a, it) })
        // Channel 1's type is shown as a checked radio button while channel 2's is a text label;
        // the seeded TypeL1 selects the "other" button.
        assertEquals(R.id.rb_l1_other, a.findViewById<RadioGroup>(R.id.rg_l1).checkedRadioButtonId)
        assertEquals(app.getString(R.string.device_type_other), text(a, R.id.tv_l2_type))
        // The edit icons are visible because the device is online when the screen opens; the
        // offline test expects them GONE.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.iv_edit_name1).visibility)
    }

    @Test
    fun renamesAChannel() {
        home()
        val a = open().get()
        idle()
        a.findViewById<View>(R.id.iv_edit_name2).performClick()
        val d = ShadowDialog.getLatestDialog()
        // The dialog is pre-filled with the channel's current name.
        assertEquals("Fan", d.findViewById<EditText>(R.id.base_et_input).text.toString())
        // The surrounding spaces are entered on purpose: both the label and the cloud point are
        // then expected as the trimmed "Heater".
        d.findViewById<EditText>(R.id.base_et_input).setText("  Heater ")
        d.findViewById<View>(R.id.base_tv_right_btn).performClick()
        waitUntil { text(a, R.id.tv_device_name2) == "Heater" }
        // The label alone could change locally; this second poll reads the cloud, so it proves
        // point Name2 was written.
        waitUntil { point("Name2") == "Heater" }
    }

    // only the picked channel changes
    @Test
    fun pickingATypeSetsThatChannelOnly() {
        home()
        val a = open().get()
        idle()
        a.findViewById<View>(R.id.rb_l1_light).performClick()
        // The light button is expected to write "0" to TypeL1; polling the cloud waits for that
        // write to land.
        waitUntil { point("TypeL1") == "0" }
        // TypeL2 still holds its seeded "2" after channel 1 was changed.
        assertEquals("2", point("TypeL2"))
    }

    @Test
    fun offlineHidesTheEditsAndLeavingUnregisters() {
        home()
        val c = open()
        idle()
        // The view model is taken while the activity lives so its state can still be read after
        // destroy.
        val vm = ViewModelProviders.of(c.get()).get(CenterControlActivityVM::class.java)
        val uid = TSmartApi.TSmartDevice().getDeviceByDeviceId("d1002")!!.deviceUid
        val mqtt = MqttClient("tcp://127.0.0.1:${StubCloud.MQTT_PORT}", "test-device", MemoryPersistence()).apply { connect() }
        // Publishes as the device itself would, on its online topic keyed by the device uid, with
        // QoS 1 and not retained.
        fun say(online: Int) = mqtt.publish("tsmart/$uid/online", """{"deviceId":"d1002","online":$online}""".toByteArray(), 1, false)
        say(0)
        waitUntil { c.get().findViewById<View>(R.id.iv_edit_name1).visibility == View.GONE }
        // Offline hides only the name edit icon; the channel type label stays visible.
        assertEquals(View.VISIBLE, c.get().findViewById<View>(R.id.tv_l1_type).visibility)
        say(1)
        waitUntil { c.get().findViewById<View>(R.id.iv_edit_name1).visibility == View.VISIBLE }
        // After pause, stop and destroy the screen must have stopped listening, so the offline
        // message sent next must not change the view model.
        c.pause().stop().destroy()
        say(0)
        // Gives the MQTT delivery time to arrive before the looper is flushed and the state
        // checked.
        Thread.sleep(300)
        idle()
        mqtt.disconnect()
        // Still true from say(1): the message sent after destroy never reached the view model.
        assertEquals(true, vm.deviceOnline.value)
    }

    // rule: without the deviceId extra the screen closes
    @Test
    fun missingDeviceIdFinishes() {
        home()
        // open(null) skips the loading wait, and the activity is already finishing right after
        // setup.
        assertTrue(open(null).get().isFinishing)
    }
}
