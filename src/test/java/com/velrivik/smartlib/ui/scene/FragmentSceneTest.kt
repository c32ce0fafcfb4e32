/*
 * Tests the home's scene list and the device picker used by scenes and linkages, against
 * StubCloud's seeded family f1001. Scene tests start with open, which logs in, launches
 * HomeActivity, waits for the single FragmentScene to list "Good night", and drains the activities
 * started so far. Picker tests build SelectDeviceActivity with an addType through pickerOpen and
 * wait for its three room pages. pick taps a device on the All devices page and launches the
 * action screen that was requested. save fills in points, saves, and hands the result back to the
 * picker, so pick must come before save.
 */
package com.velrivik.smartlib.ui.scene

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.view.*
import android.widget.*
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velrivik.base.bean.*
import com.velrivik.base.view.XRecyclerView
import com.velrivik.devicelist.ui.HomeActivity
import com.velrivik.smartlib.R
import com.velrivik.smartlib.ui.OnChangeListener
import com.velrivik.smartlib.vm.*
import com.velrivik.stub.cloud.StubCloud
import com.velrivik.test.AppTestBase
import com.velrivik.tsmart.AppSigMesh
import com.velrivik.tsmart.cloud.entity.*
import com.velrivik.tsmart.interfaces.OnBindDeviceCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.mesh.NodeInfo
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Scenes over the stand-in cloud: the home's scene page, and the device picker of scenes and linkages. */
class FragmentSceneTest : AppTestBase() {
    private lateinit var home: HomeActivity
    /**
     * Read on each use; single fails if the home holds no FragmentScene or more than one.
     */
    private val f get() = home.supportFragmentManager.fragments.filterIsInstance<FragmentScene>().single()
    /**
     * The scene names held by the fragment's view model, empty before the first load.
     */
    private fun names() = ViewModelProviders.of(f).get(FragmentSceneVM::class.java).listData.value.orEmpty().map { it.sceneName }
    private fun v(id: Int) = f.requireView().findViewById<View>(id)
    private val rv get() = f.requireView().findViewById<XRecyclerView>(com.velrivik.base.R.id.base_xrv_list)
    /**
     * Pulls every started intent, leaving the queue empty for the next check.
     */
    private fun started() = generateSequence { nextStarted() }.toList()
    /**
     * Posts the push event the scene page handles, with only its action set.
     */
    private fun push(what: String) = EventBus.getDefault().post(XgEvent().apply { action = what })
    /**
     * Clears the active network and returns a function that restores the one saved here, so calls
     * pair as val online = offline() followed by online().
     */
    private fun offline(): () -> Unit = app.getSystemService(ConnectivityManager::class.java).let { c ->
        val net = c.activeNetworkInfo; shadowOf(c).setActiveNetworkInfo(null); { shadowOf(c).setActiveNetworkInfo(net) } }
    /** the member's role in the family (no setter) */
    private fun userType(t: Int) = FamilyEntity::class.java.getDeclaredField("userType").apply { isAccessible = true }.setInt(TSmartApi.TSmartFamily().currentFamily, t)
    /**
     * Adds a scene with an empty action list to family f1001 and waits for the cloud to answer.
     */
    private fun addScene(name: String) = await<String> { TSmartApi.TSmartSceneLinkage().addScene("f1001", name, "[]", it) }

    private fun open() {
        login()
        home = launch()
        waitUntil("the scenes") { home.supportFragmentManager.fragments.any { it is FragmentScene } && names() == listOf("Good night") }
        // Drops the intents that launching the home started, so each test sees only its own.
        started()
    }

    /** row [p] of a list as it binds it (after its header) */
    private fun row(rv: RecyclerView, p: Int): View = rv.adapter!!.let { a -> a.createViewHolder(rv, a.getItemViewType(p + 1)).also { a.bindViewHolder(it, p + 1) }.itemView }

    /** the home's last loads end in their test */
    @After
    fun settle() { if (::home.isInitialized) Thread.sleep(500).also { idle() } }

    /**
     * The four devices the Bedroom page lists, in order.
     */
    private val bedroom = listOf("d1005", "d1006", "d1007", "d1008")
    private fun picker(addType: Int) = Robolectric.buildActivity(SelectDeviceActivity::class.java, Intent(app, SelectDeviceActivity::class.java).putExtra("addType", addType)).setup()
    private fun page(a: Activity, room: String) = (a as SelectDeviceActivity).supportFragmentManager.fragments.filterIsInstance<FragmentRoomDevice>()
        .single { it.requireArguments().getParcelable<FamilyRoomEntity>(FragmentRoomDevice.ROOM)!!.roomName == room }
    private fun vm(f: FragmentRoomDevice) = ViewModelProviders.of(f).get(FragmentRoomDeviceVM::class.java)
    private fun devices(a: Activity, room: String) = vm(page(a, room)).listData.value.orEmpty().map { it.deviceId }
    /**
     * page throws while a room's fragment is missing, and that counts as not loaded yet.
     */
    private fun loaded(a: Activity) = runCatching { listOf("Bedroom", "Living room", "All devices").all { devices(a, it).isNotEmpty() } }.getOrDefault(false)
    private fun <T : Activity> T.view(id: Int) = findViewById<View>(id)

    private fun pickerOpen(addType: Int = 1) = login().let { picker(addType).get() }.also { waitUntil("the rooms") { loaded(it) } }

    /**
     * The row's position is the device's index in the All devices list.
     */
    private fun row(a: Activity, deviceId: String) = row(page(a, "All devices").requireView().findViewById(com.velrivik.base.R.id.base_xrv_list), devices(a, "All devices").indexOf(deviceId))

    /**
     * Point fields are the EditTexts among the layout's children, each tagged with its
     * DataPointEntity.
     */
    private fun edit(s: Activity, point: String) = s.findViewById<LinearLayout>(R.id.ll_points).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }
        .filterIsInstance<EditText>().single { (it.tag as DataPointEntity).pointAttribute == point }

    /** taps the device: its action screen, points loaded */
    private fun pick(a: SelectDeviceActivity, deviceId: String): Pair<Intent, SelectDeviceActionActivity> {
        row(a, deviceId).performClick()
        val r = shadowOf(a).nextStartedActivityForResult
        // The request code is 100 plus the addType, which is 1 when the extra is absent: 101 for a
        // scene action, 102 for a linkage action, 103 for a linkage condition.
        assertEquals(100 + a.intent.getIntExtra("addType", 1), r.requestCode)
        val s = launch<SelectDeviceActionActivity>(r.intent)
        waitUntil("the points") { s.findViewById<LinearLayout>(R.id.ll_points).childCount > 0 }
        return r.intent to s
    }

    private fun save(a: SelectDeviceActivity, picked: Pair<Intent, SelectDeviceActionActivity>, vararg values: Pair<String, String>): Intent {
        val s = picked.second
        values.forEach { (k, v) -> edit(s, k).setText(v) }
        s.view(R.id.btn_save).performClick()
        waitUntil("saved") { s.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(s).resultCode)
        // Feeds the result back as the picker's activity result, so the picker receives it as it
        // would in the app.
        shadowOf(a).receiveResult(picked.first, Activity.RESULT_OK, shadowOf(s).resultIntent)
        return shadowOf(s).resultIntent
    }

    @Test
    fun listShowsTheFamilysScenesAndRetriesWhenOffline() {
        open()
        val online = offline()
        addScene("Morning")
        f.refreshList()
        // With no active network, the refresh shows the no-network view instead of loading.
        assertEquals(View.VISIBLE, rv.noNetworkView.visibility)
        online()
        // Tapping the view retries, now online, and picks up the scene added while offline.
        rv.noNetworkView.performClick()
        waitUntil { names() == listOf("Good night", "Morning") }
        assertEquals(View.GONE, rv.noNetworkView.visibility)
    }

    @Test
    fun addButtonOrPushOpensTheSceneScreenOnceIn500ms() {
        open()
        v(R.id.tv_add_scene).performClick()
        push("com.velrivik.smartlib.TAG_FOR_SMART_SCENE_ADD")
        // A click and a push within 500 ms start the scene screen only once.
        assertEquals(listOf(SceneActivity::class.java.name), started().map { it.component!!.className })
        Thread.sleep(510)
        // After 510 ms a push is accepted again.
        push("com.velrivik.smartlib.TAG_FOR_SMART_SCENE_ADD")
        assertEquals(1, started().size)
    }

    @Test
    fun editOpensTheSceneAndBackReloads() {
        open()
        row(rv, 0).findViewById<View>(R.id.image_edit).performClick()
        val edit = started().single()
        assertEquals("s1001", edit.getStringExtra("sceneId"))
        addScene("Morning")
        // Even a cancelled return reloads the list, picking up the scene added meanwhile.
        shadowOf(home).receiveResult(edit, Activity.RESULT_CANCELED, null)
        waitUntil { names().size == 2 }
    }

    @Test
    fun runExecutesTheSceneOnItsDevices() {
        open()
        row(rv, 0).findViewById<View>(R.id.text_execute).performClick()
        waitUntil { lastToast() == app.getString(R.string.smart_scene_execute) }
        // Execution reaches the plug d1001, whose power_onoff turns false at the cloud.
        waitUntil("the plug") { await<TBDevice> { TSmartApi.TSmartDevice().getDeviceInfo_210("d1001", it) }!!.pointDataMap["power_onoff"]!!.value == "false" }
    }

    // a scene saved on SceneActivity
    @Test
    fun newSceneReloadsTheList() {
        open()
        val s = launch<SceneActivity>()
        s.findViewById<EditText>(R.id.edit_scene_name).setText("Morning")
        s.findViewById<View>(R.id.btn_save_scene).performClick()
        waitUntil { names() == listOf("Good night", "Morning") }
    }

    @Test
    fun familyChangeSetsTheAddPermissionAndReloads() {
        open()
        val heard = mutableListOf<Boolean>()
        f.mOnChangeListener = object : OnChangeListener { override fun onPermission(canEdit: Boolean) { heard += canEdit } }
        addScene("Morning")
        // User type 1 removes the right to add: the button hides and the listener hears false at
        // once, before the reload finishes.
        userType(1)
        EventBus.getDefault().postSticky(FamilyEvent())
        assertEquals(listOf<Any>(listOf(false), View.GONE), listOf(heard.toList(), v(R.id.tv_add_scene).visibility))
        waitUntil { names().size == 2 }
        // User type 3 restores the right: the listener hears true and the button shows again.
        userType(3)
        EventBus.getDefault().postSticky(FamilyEvent())
        assertEquals(listOf<Any>(listOf(false, true), View.VISIBLE), listOf(heard.toList(), v(R.id.tv_add_scene).visibility))
    }

    @Test
    fun roomsAreTabsWithTheirDevices() {
        val a = pickerOpen()
        val pager = a.findViewById<ViewPager>(R.id.vp_content)
        assertEquals(listOf("All devices", "Living room", "Bedroom"), (0..2).map { pager.adapter!!.getPageTitle(it) })
        // There are 9 devices in all and 5 in the living room, and the bedroom holds the 4 listed
        // above.
        assertEquals(listOf(9, 5), listOf(devices(a, "All devices").size, devices(a, "Living room").size))
        assertEquals(bedroom, devices(a, "Bedroom"))
        a.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.select()
        assertEquals(2, pager.currentItem)
    }

    @Test
    fun roomsThatFailShowNoNetworkAndATapRetries() {
        login()
        // Resetting right after login makes the room load fail, and logging in again lets the
        // retry succeed.
        StubCloud.reset()
        val a = picker(1).get()
        waitUntil { a.view(R.id.view_not_network).visibility == View.VISIBLE }
        login()
        a.view(R.id.view_not_network).performClick()
        waitUntil("the rooms") { loaded(a) && a.view(R.id.tab_layout).visibility == View.VISIBLE }
    }

    // failure: the cached whole house, filtered by room
    @Test
    fun cachedDevicesShowOfflineAndWhenTheCloudFails() {
        pickerOpen()
        // A second picker opened offline shows the devices cached by the first.
        val online = offline()
        val b = picker(1).get()
        waitUntil("the cache") { loaded(b) }
        assertEquals(bedroom, devices(b, "Bedroom"))
        online()
        StubCloud.reset()
        // Emptying the list first means the wait sees the cache fill it again after the failed
        // reload.
        vm(page(b, "Bedroom")).listData.value = mutableListOf()
        page(b, "Bedroom").refreshList()
        waitUntil("the cache") { devices(b, "Bedroom") == bedroom }
        // The failure is also reported by a toast.
        assertNotNull(lastToast())
    }

    @Test
    fun meshStatusMarksTheDeviceUntilReleased() {
        login()
        val c = picker(1)
        waitUntil("the rooms") { loaded(c.get()) }
        val mesh = AppSigMesh.instance()
        // Sets up mesh m1001 for the family, then provisions the device with MAC a4c138001004 at
        // address 2.
        mesh.initMeshInfo("f1001", "m1001", "", "", 3)
        mesh.provisionDevice("a4c138001004", ByteArray(16), 2, object : OnBindDeviceCallback {
            override fun onComplete(node: NodeInfo?) {}
            override fun onFail(meshAddress: Int, errorCode: Int) {}
        })
        val live = vm(page(c.get(), "All devices")).onlineMeshStatusChangeLiveData
        try {
            // Once the node is up, the row shows its room followed by Online.
            waitUntil("mesh online") { row(c.get(), "d1004").findViewById<TextView>(android.R.id.text2).text == "Living room · Online" }
            val seen = live.value
            // After the picker is destroyed, kicking the node out must leave the status LiveData
            // untouched.
            c.pause().stop().destroy()
            mesh.kickOut(2, null)
            idle()
            assertSame(seen, live.value)
        } finally {
            // Runs even when an assertion fails, so node 2 never outlives the test.
            mesh.kickOut(2, null)
        }
    }

    // a scene action closes the picker at once
    @Test
    fun sceneActionIsSavedAndReturned() {
        val a = pickerOpen(1)
        val picked = pick(a, "d1006")
        val s = picked.second
        // A fresh action has no values, and the mode field's hint lists its allowed numbers.
        assertEquals(listOf("", ""), listOf("power_onoff", "target_temp").map { edit(s, it).text.toString() })
        assertEquals("0 = Eco, 1 = Comfort, 2 = Boost", edit(s, "mode").hint)
        // Saving with no value set is refused with a toast.
        s.view(R.id.btn_save).performClick()
        assertEquals(app.getString(R.string.smart_set_a_value), lastToast())
        val action = save(a, picked, "target_temp" to "23", "mode" to "2").getParcelableExtra<SceneActionEntity>("action")!!
        // Filled points become JSON entries: target_temp "23" is stored as 23.0 with the name
        // target_temp23C, and mode "2" is stored as 2 with the Boost label from the hint.
        assertEquals("""[{"i":2,"t":6,"v":23.0,"n":"target_temp23C"},{"i":3,"t":0,"v":2,"n":"modeBoost"}]""", action.command)
        // A scene action closes the picker with that single action as its result.
        assertTrue(a.isFinishing)
        assertEquals(listOf(action.id), shadowOf(a).resultIntent.getParcelableArrayListExtra<SceneActionEntity>("actions")!!.map { it.id })
    }

    // linkage actions pile up until back
    @Test
    fun linkageActionsPileUpUntilBack() {
        val a = pickerOpen(2)
        save(a, pick(a, "d1001"), "power_onoff" to "true")
        save(a, pick(a, "d1004"), "brightness" to "40")
        // For linkages the picker stays open after each save and returns every action on back.
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertEquals(listOf("d1001", "d1004"), shadowOf(a).resultIntent.getParcelableArrayListExtra<LinkageActionEntity>("actions")!!.map { it.deviceId })
    }

    @Test
    fun linkageConditionIsSavedAndReturned() {
        val a = pickerOpen(3)
        val picked = pick(a, "d1008")
        // Condition pages show a compare spinner.
        assertEquals(View.VISIBLE, picked.second.view(R.id.spinner_compare).visibility)
        val c = save(a, picked, "alarm" to "true").getParcelableExtra<LinkageConditionEntity>("action")!!
        // The condition has input index 1, value "true" and the name alarmtrue.
        assertEquals(listOf(1, "true", "alarmtrue"), listOf(c.inputIndex, c.inputValue, c.indexInfo))
        assertEquals(listOf(c.id), shadowOf(a).resultIntent.getParcelableArrayListExtra<LinkageConditionEntity>("actions")!!.map { it.id })
        // The saved condition gets a non-empty id.
        assertTrue(c.id.isNotEmpty())
    }

    @Test
    fun editsReachTheCloudAndADeletedOneIsReported() {
        val a = pickerOpen(1)
        val vm = ViewModelProviders.of(pick(a, "d1001").second).get(SelectDeviceActionActivityVM::class.java)
        val points = vm.deviceDataPointDetailLiveData.value!!.pointMap!!
        // Restored right after filling, so only that call runs under the German locale.
        val language = java.util.Locale.getDefault()
        java.util.Locale.setDefault(java.util.Locale.GERMANY) // a dot groups digits there
        vm.filling(SceneActionEntity().apply { command = """[{"i":2,"t":4,"v":60.0}]""" }, points)
        java.util.Locale.setDefault(language)
        // Filling from the stored command turns countdown's 60.0 into "60" and leaves power_onoff
        // unset.
        assertEquals(listOf(null, "60"), listOf(points["power_onoff"]!!.dataValue, points["countdown"]!!.dataValue))
        val cmd = """[{"i":1,"t":7,"v":true}]"""
        vm.editSceneAction("sa1001", cmd)
        vm.editLinkageAction("la1001", cmd)
        vm.editLinkageCondition("lc1001", 1, 1, "false", "alarmfalse")
        // All three edits reach the cloud, and each posts its answer.
        waitUntil { listOf(vm.editSceneActionLiveData, vm.editLinkageActionLiveData, vm.editLinkageConditionLiveData).all { it.value != null } }
        // Editing an id the cloud does not hold is reported as deleted.
        vm.editSceneAction("sa9999", cmd)
        waitUntil { vm.deletedLiveData.value == true }
    }
}
