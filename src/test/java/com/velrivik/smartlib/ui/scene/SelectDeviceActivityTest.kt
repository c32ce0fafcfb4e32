package com.velrivik.smartlib.ui.scene

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velrivik.smartlib.R
import com.velrivik.smartlib.vm.FragmentRoomDeviceVM
import com.velrivik.smartlib.vm.SelectDeviceActionActivityVM
import com.velrivik.stub.cloud.StubCloud
import com.velrivik.test.AppTestBase
import com.velrivik.tsmart.AppSigMesh
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import com.velrivik.tsmart.cloud.entity.LinkageActionEntity
import com.velrivik.tsmart.cloud.entity.LinkageConditionEntity
import com.velrivik.tsmart.cloud.entity.SceneActionEntity
import com.velrivik.tsmart.interfaces.OnBindDeviceCallback
import com.velrivik.tsmart.mesh.NodeInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The device picker of scenes and linkages: rooms as tabs, a room's devices, a device's points saved as an action or condition. */
class SelectDeviceActivityTest : AppTestBase() {
    private val bedroom = listOf("d1005", "d1006", "d1007", "d1008")
    private fun picker(addType: Int) = Robolectric.buildActivity(SelectDeviceActivity::class.java, Intent(app, SelectDeviceActivity::class.java).putExtra("addType", addType)).setup()
    private fun page(a: SelectDeviceActivity, room: String) = a.supportFragmentManager.fragments.filterIsInstance<FragmentRoomDevice>()
        .single { it.requireArguments().getParcelable<com.velrivik.tsmart.cloud.entity.FamilyRoomEntity>(FragmentRoomDevice.ROOM)!!.roomName == room }
    private fun vm(f: FragmentRoomDevice) = ViewModelProviders.of(f).get(FragmentRoomDeviceVM::class.java)
    private fun devices(a: SelectDeviceActivity, room: String) = vm(page(a, room)).listData.value.orEmpty().map { it.deviceId }
    private fun loaded(a: SelectDeviceActivity) = runCatching { devices(a, "Bedroom").isNotEmpty() && devices(a, "All devices").isNotEmpty() }.getOrDefault(false)

    private fun open(addType: Int = 1): SelectDeviceActivity {
        login()
        return picker(addType).get().also { waitUntil("the rooms") { loaded(it) } }
    }

    /** the row of device [p] on [f] as its list binds it */
    private fun row(f: FragmentRoomDevice, p: Int): View {
        val rv = f.requireView().findViewById<RecyclerView>(com.velrivik.base.R.id.base_xrv_list)
        val a = rv.adapter!!
        return a.createViewHolder(rv, a.getItemViewType(p + 1)).also { a.bindViewHolder(it, p + 1) }.itemView
    }

    private fun edits(s: Activity) = s.findViewById<LinearLayout>(R.id.ll_points).let { l -> (0 until l.childCount).map { l.getChildAt(it) }.filterIsInstance<EditText>() }
    private fun edit(s: Activity, point: String) = edits(s).single { (it.tag as DataPointEntity).pointAttribute == point }

    /** taps the device on the whole-house page: its action screen, with its points loaded */
    private fun pick(a: SelectDeviceActivity, deviceId: String): Pair<Intent, SelectDeviceActionActivity> {
        row(page(a, "All devices"), devices(a, "All devices").indexOf(deviceId)).performClick()
        val r = shadowOf(a).nextStartedActivityForResult
        assertEquals(100 + a.intent.getIntExtra("addType", 1), r.requestCode)
        val s = Robolectric.buildActivity(SelectDeviceActionActivity::class.java, r.intent).setup().get()
        waitUntil("the points") { edits(s).isNotEmpty() }
        return r.intent to s
    }

    /** sets the points and saves; the picker gets the result */
    private fun save(a: SelectDeviceActivity, picked: Pair<Intent, SelectDeviceActionActivity>, vararg values: Pair<String, String>): Intent {
        val s = picked.second
        values.forEach { (k, v) -> edit(s, k).setText(v) }
        s.findViewById<View>(R.id.btn_save).performClick()
        waitUntil("saved") { s.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(s).resultCode)
        shadowOf(a).receiveResult(picked.first, Activity.RESULT_OK, shadowOf(s).resultIntent)
        return shadowOf(s).resultIntent
    }

    // J-SelectDeviceActivity-1 J-FragmentRoomDeviceVM-2
    @Test
    fun roomsAreTabsWithTheirDevices() {
        val a = open()
        val pager = a.findViewById<ViewPager>(R.id.vp_content)
        assertEquals(listOf("All devices", "Living room", "Bedroom"), (0..2).map { pager.adapter!!.getPageTitle(it) })
        assertEquals(listOf(9, 5), listOf(devices(a, "All devices").size, devices(a, "Living room").size))
        assertEquals(bedroom, devices(a, "Bedroom"))
        assertEquals(9, vm(page(a, "All devices")).total)
        a.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.select()
        assertEquals(2, pager.currentItem)
    }

    // J-SelectDeviceActivity-2
    @Test
    fun roomsThatFailShowNoNetworkAndATapRetries() {
        login()
        StubCloud.reset()
        val a = picker(1).get()
        waitUntil { a.findViewById<View>(R.id.view_not_network).visibility == View.VISIBLE }
        assertEquals(View.GONE, a.findViewById<View>(R.id.vp_content).visibility)
        login()
        a.findViewById<View>(R.id.view_not_network).performClick()
        waitUntil("the rooms") { loaded(a) }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tab_layout).visibility)
    }

    // J-FragmentRoomDeviceVM-1 J-FragmentRoomDeviceVM-2 (failure): the cached whole house, filtered by room
    @Test
    fun cachedDevicesShowOfflineAndWhenTheCloudFails() {
        open()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val net = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        val b = picker(1).get()
        waitUntil("the cache") { loaded(b) }
        assertEquals(bedroom, devices(b, "Bedroom"))
        shadowOf(cm).setActiveNetworkInfo(net)
        StubCloud.reset()
        vm(page(b, "Bedroom")).listData.value = mutableListOf()
        page(b, "Bedroom").refreshList()
        waitUntil("the cache") { devices(b, "Bedroom") == bedroom }
        assertNotNull(lastToast())
    }

    // J-FragmentRoomDeviceVM-3
    @Test
    fun meshStatusMarksTheDeviceUntilReleased() {
        login()
        val c = picker(1)
        val a = c.get()
        waitUntil("the rooms") { loaded(a) }
        val mesh = AppSigMesh.instance()
        mesh.initMeshInfo("f1001", "m1001", "", "", 3)
        mesh.provisionDevice("a4c138001004", ByteArray(16), 2, object : OnBindDeviceCallback {
            override fun onComplete(node: NodeInfo?) {}
            override fun onFail(meshAddress: Int, errorCode: Int) {}
        })
        val f = page(a, "All devices")
        try {
            waitUntil("mesh online") { vm(f).listData.value!!.single { it.deviceId == "d1004" }.isMeshOnline }
            val p = devices(a, "All devices").indexOf("d1004")
            assertEquals("Living room · Online", row(f, p).findViewById<TextView>(android.R.id.text2).text)
            val live = vm(f).onlineMeshStatusChangeLiveData
            val seen = live.value
            c.pause().stop().destroy()
            mesh.kickOut(2, null)
            idle()
            assertTrue(seen === live.value)
        } finally {
            mesh.kickOut(2, null)
        }
    }

    // J-SelectDeviceActivity-3 J-SelectDeviceActivity-4 J-SelectDeviceActionActivityVM-1 J-SelectDeviceActionActivityVM-2
    // J-SelectDeviceActionActivityVM-4 J-SelectDeviceActionActivityVM-5: a scene action closes the picker at once
    @Test
    fun sceneActionIsSavedAndReturned() {
        val a = open(1)
        val picked = pick(a, "d1006")
        val s = picked.second
        assertEquals("Bedroom heater", s.findViewById<TextView>(com.velrivik.base.R.id.base_tv_title).text)
        assertEquals(listOf("", "", ""), edits(s).map { it.text.toString() })
        assertEquals("0 = Eco, 1 = Comfort, 2 = Boost", edit(s, "mode").hint)
        s.findViewById<View>(R.id.btn_save).performClick()
        assertEquals(app.getString(R.string.smart_set_a_value), lastToast())
        val action = save(a, picked, "target_temp" to "23", "mode" to "2").getParcelableExtra<SceneActionEntity>("action")!!
        assertEquals("""[{"i":2,"t":6,"v":23.0,"n":"target_temp23C"},{"i":3,"t":0,"v":2,"n":"modeBoost"}]""", action.command)
        assertTrue(a.isFinishing)
        assertEquals(listOf(action.id), shadowOf(a).resultIntent.getParcelableArrayListExtra<SceneActionEntity>("actions")!!.map { it.id })
    }

    // J-SelectDeviceActivity-3 J-SelectDeviceActivity-4 J-SelectDeviceActionActivityVM-6: linkage actions pile up until back
    @Test
    fun linkageActionsPileUpUntilBack() {
        val a = open(2)
        save(a, pick(a, "d1001"), "power_onoff" to "true")
        save(a, pick(a, "d1004"), "brightness" to "40")
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertEquals(listOf("d1001", "d1004"), shadowOf(a).resultIntent.getParcelableArrayListExtra<LinkageActionEntity>("actions")!!.map { it.deviceId })
    }

    // J-SelectDeviceActivity-3 J-SelectDeviceActionActivityVM-7 J-SelectDeviceActionActivityVM-4 (condition)
    @Test
    fun linkageConditionIsSavedAndReturned() {
        val a = open(3)
        val picked = pick(a, "d1008")
        assertEquals(View.VISIBLE, picked.second.findViewById<View>(R.id.spinner_compare).visibility)
        val c = save(a, picked, "alarm" to "true").getParcelableExtra<LinkageConditionEntity>("action")!!
        assertEquals(listOf(1, "true", "alarmtrue"), listOf(c.inputIndex, c.inputValue, c.indexInfo))
        assertTrue(c.id.isNotEmpty())
        assertEquals(listOf(c.id), shadowOf(a).resultIntent.getParcelableArrayListExtra<LinkageConditionEntity>("actions")!!.map { it.id })
    }

    // J-SelectDeviceActionActivityVM-3 J-SelectDeviceActionActivityVM-5 J-SelectDeviceActionActivityVM-6 J-SelectDeviceActionActivityVM-7 (edits)
    @Test
    fun editsReachTheCloudAndADeletedOneIsReported() {
        val a = open(1)
        val s = pick(a, "d1001").second
        val vm = ViewModelProviders.of(s).get(SelectDeviceActionActivityVM::class.java)
        val points = vm.deviceDataPointDetailLiveData.value!!.pointMap!!
        vm.filling(SceneActionEntity().apply { command = """[{"i":2,"t":4,"v":60.0},{"i":9,"t":4,"v":1}]""" }, points)
        assertEquals(listOf(null, "60"), listOf(points["power_onoff"]!!.dataValue, points["countdown"]!!.dataValue))
        val cmd = """[{"i":1,"t":7,"v":true}]"""
        vm.editSceneAction("sa1001", cmd)
        vm.editLinkageAction("la1001", cmd)
        vm.editLinkageCondition("lc1001", 1, 1, "false", "alarmfalse")
        waitUntil { listOf(vm.editSceneActionLiveData, vm.editLinkageActionLiveData, vm.editLinkageConditionLiveData).all { it.value != null } }
        vm.editSceneAction("sa9999", cmd)
        waitUntil { vm.deletedLiveData.value == true }
    }
}
