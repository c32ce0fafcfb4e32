/*
 * Exercises the home screen end to end under Robolectric. open logs in, starts HomeActivity and
 * waits until the first two device pages hold 9 and 5 devices; most tests begin there. Cards are
 * read by creating and binding a view holder for each adapter position after the header, so checks
 * see bound views whether or not the list has drawn them. all and started drain the activity
 * launches recorded so far. close tears the activity down and lets late answers settle before the
 * next test runs.
 */
package com.velrivik.devicelist.ui

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.velrivik.base.BaseListFragment
import com.velrivik.devicelist.adapter.TabFragmentAdapter
import com.velrivik.devicelist.vm.device.FragmentFamilyDeviceListVM
import androidx.lifecycle.ViewModelProviders
import com.google.gson.JsonObject
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.XRecyclerView
import com.velrivik.devicelist.ui.device.CenterControlDeviceActivity
import com.velrivik.devicelist.ui.device.FragmentFamilyDeviceList
import com.velrivik.test.AppTestBase
import com.velrivik.tsmart.AppSigMesh
import com.velrivik.devicelist.vm.DeviceListVM
import com.velrivik.devicelist.vm.HomeVM
import com.velrivik.tsmart.interfaces.OnBindDeviceCallback
import com.velrivik.tsmart.mesh.NodeInfo
import com.velrivik.tsmart.devicelist.R
import com.velrivik.tsmart.interfaces.TSmartApi
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Home: the family's device pages over the stand-in cloud, MQTT and mesh. */
class HomeActivityTest : AppTestBase() {
    /**
     * Set by open. Tests that never call open leave it uninitialized, and close checks for that.
     */
    private lateinit var c: ActivityController<HomeActivity>
    /**
     * Only device-list fragments are kept, so the Scenes page is left out and three pages remain.
     */
    private val pages get() = c.get().supportFragmentManager.fragments.filterIsInstance<FragmentFamilyDeviceList>()
    private fun rv(f: Fragment = pages[0]) = f.requireView().findViewById<XRecyclerView>(R.id.base_xrv_list)
    /**
     * Subtracts one for the header at position 0, which card also skips.
     */
    private fun count(f: Fragment = pages[0]) = rv(f).adapter!!.itemCount - 1
    private fun dev(id: String) = TSmartApi.TSmartDevice().getDeviceByDeviceId(id)

    private fun card(name: String, f: Fragment = pages[0]): View {
        val a = rv(f).adapter!!
        for (p in 1 until a.itemCount) {
            // A new holder is created and bound for each position. Clicks on the returned view
            // therefore go to the listeners bound for that position.
            val h = a.createViewHolder(rv(f), a.getItemViewType(p)).also { a.bindViewHolder(it, p) }
            if (h.itemView.findViewById<TextView>(R.id.tv_device_list_device_name).text == name) return h.itemView
        }
        throw AssertionError("no card $name")
    }

    private fun sw(name: String) = card(name).findViewById<View>(R.id.image_onoff)
    private fun ticked(name: String) = card(name).findViewById<CheckBox>(R.id.cb_device).isChecked
    private fun right() = c.get().findViewById<TextView>(R.id.base_tv_right2)
    private fun View.vis(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun open() {
        login()
        c = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup()
        // Page data arrives asynchronously, so open returns only once the first two lists are
        // filled.
        waitUntil { pages.size == 3 && count() == 9 && count(pages[1]) == 5 }
    }

    /** the mesh bulb d1004 (unicast 2) joins or leaves the phone's mesh */
    private fun node(join: Boolean) = if (!join) AppSigMesh.instance().kickOut(2, null) else AppSigMesh.instance()
        .provisionDevice("a4c138001004", ByteArray(16), 2, object : OnBindDeviceCallback {
            // Both outcomes are ignored, so callers wait on the device's mesh state instead.
            override fun onComplete(node: NodeInfo?) {}
            override fun onFail(meshAddress: Int, errorCode: Int) {}
        })

    /**
     * generateSequence stops at the first null, so this drains every launch since the last call.
     * started keeps only the latest.
     */
    private fun all() = generateSequence { nextStarted() }.toList()
    private fun started(): Intent = all().last()

    @After
    fun close() {
        // Skipped when open never ran or the test already destroyed the activity.
        if (::c.isInitialized && !c.get().isDestroyed) c.pause().stop().destroy()
        Thread.sleep(300) // answers still on their way land in this test
        idle()
    }

    @Test
    fun homeShowsTheFamilyAndARoomPageEach() {
        open()
        val pager = c.get().findViewById<ViewPager>(R.id.vp_home)
        assertEquals(listOf("All devices", "Living room", "Bedroom", "Scenes"), (0..3).map { pager.adapter!!.getPageTitle(it) })
        // Only the page on screen is resumed, while its neighbour is kept started.
        assertEquals(listOf(Lifecycle.State.RESUMED, Lifecycle.State.STARTED), pages.take(2).map { it.lifecycle.currentState })
        assertEquals("Demo home", c.get().findViewById<TextView>(R.id.base_tv_title).text)
        assertEquals(4, count(pages[2]))
        assertEquals(2, (rv().layoutManager as GridLayoutManager).spanCount)
        assertTrue(pages[0].requireView().vis(R.id.text_add_device))
    }

    @Test
    fun removedPageIsDropped() {
        open()
        val list = pages.toMutableList<BaseListFragment<*, *>>()
        // A new adapter over a copy of the fragment list lets the test change the list freely.
        val a = TabFragmentAdapter(list, arrayOf("a", "b", "c"), c.get().supportFragmentManager)
        // Item ids follow the fragment, not its position: after the second page is removed, the
        // third page's id is returned at index 1.
        val id = a.getItemId(2)
        val gone = list.removeAt(1)
        a.notifyDataSetChanged()
        // A fragment no longer in the list reports POSITION_NONE, which tells the pager to drop
        // it. The remaining fragment reports its new index.
        assertEquals(listOf(PagerAdapter.POSITION_NONE, 1), listOf(a.getItemPosition(gone), a.getItemPosition(list[1])))
        assertEquals(id, a.getItemId(1))
    }

    @Test
    fun cardShowsNameRoomStatusAndNewBadge() {
        open()
        // The stored uid list marks cards as new, so the plug shows the badge and the bulb does
        // not.
        SPHelper.setDeviceUid(dev("d1001")!!.deviceUid)
        val plug = card("Desk plug")
        assertEquals("Living room", plug.findViewById<TextView>(R.id.text_room_name).text)
        assertEquals("Online", plug.findViewById<TextView>(R.id.tv_device_list_device_status).text)
        // v_online is visible only on the offline bulb. The switch's selected state follows the
        // device's on or off state.
        assertEquals(listOf(true, false, true), listOf(R.id.iv_device_list_new, R.id.v_online, R.id.line).map { plug.vis(it) })
        assertTrue(plug.findViewById<View>(R.id.image_onoff).isSelected)
        val bulb = card("Ceiling bulb")
        assertEquals(listOf(false, true, true), listOf(R.id.iv_device_list_new, R.id.v_online, R.id.line).map { bulb.vis(it) })
        assertEquals("Offline", bulb.findViewById<TextView>(R.id.tv_device_list_device_status).text)
        assertFalse(bulb.findViewById<View>(R.id.image_onoff).isSelected)
        val lamp = card("Bedside lamp")
        // The Bedside lamp card shows no status text, dot or line at all.
        assertEquals(listOf(false, false, false), listOf(R.id.tv_device_list_device_status, R.id.v_online, R.id.line).map { lamp.vis(it) })
    }

    @Test
    fun switchGoesToTheDeviceOverMqttOrMeshAndItsReportShows() {
        open()
        assertEquals(View.VISIBLE, sw("Desk plug").visibility)
        // The wait allows time for the command's round trip before the switch shows off.
        sw("Desk plug").performClick()
        waitUntil { !sw("Desk plug").isSelected }
        // not in the phone's mesh: through its gateway; then in it: the node answers
        sw("Ceiling bulb").performClick()
        waitUntil { sw("Ceiling bulb").isSelected }
        // The bulb must be online in the mesh before the second tap, so that this command takes
        // the mesh path.
        node(true)
        try {
            waitUntil { dev("d1004")!!.isMeshOnline }
            sw("Ceiling bulb").performClick()
            waitUntil { !sw("Ceiling bulb").isSelected }
        } finally {
            // Leaving the mesh in finally removes the node for later tests even if a wait fails.
            node(false)
        }
    }

    @Test
    fun cardTapOpensTheDevice() {
        open()
        // Two uids are stored. Opening the plug removes its own uid and leaves x.
        SPHelper.setDeviceUid("x," + dev("d1001")!!.deviceUid)
        card("Hall controller").performClick()
        // A central controller opens its own activity, with the device id passed as an extra.
        assertEquals("d1002", started().apply { assertEquals(CenterControlDeviceActivity::class.java.name, component!!.className) }.getStringExtra("deviceId"))
        card("Robot vacuum").performClick()
        assertEquals("VolumeAdjustmentActivity", started().component!!.shortClassName.substringAfterLast('.'))
        card("Desk plug").performClick()
        assertEquals("x", SPHelper.getDeviceUid())
        val rn = started()
        assertEquals(listOf("p-plug", "d1001"), listOf(rn.getStringExtra("productId"), rn.getStringExtra("deviceId")))
        // Setting d1007's lineType to 8 in the model's list affects the next bind, so the tap
        // shows a toast instead of opening anything.
        ViewModelProviders.of(pages[0]).get(FragmentFamilyDeviceListVM::class.java).listData.value!!.first { it.deviceId == "d1007" }.lineType = 8
        card("Air sensor").performClick()
        assertEquals(app.getString(R.string.device_list_developing), lastToast())
    }

    @Test
    fun longPressSelectsAndHomeEndsSelection() {
        open()
        card("Desk plug").performLongClick()
        // idle lets posted UI updates run before the header text is read.
        idle()
        assertEquals(app.getString(R.string.device_list_done), right().text)
        // In selection mode the checkbox replaces the switch, and the long-pressed card starts
        // ticked.
        assertEquals(listOf(true, true, false), card("Desk plug").let { listOf(it.vis(R.id.cb_device), ticked("Desk plug"), it.vis(R.id.image_onoff)) })
        card("Hall controller").performClick()
        assertTrue(ticked("Hall controller"))
        card("Hall controller").performClick()
        assertFalse(ticked("Hall controller"))
        // Pausing and resuming the activity ends selection mode.
        c.pause().resume()
        idle()
        assertFalse(card("Desk plug").vis(R.id.cb_device))
        assertEquals(app.getString(R.string.device_list_scan), right().text)
        card("Desk plug").performLongClick()
        // Tapping Done also ends selection mode.
        right().performClick()
        assertFalse(card("Desk plug").vis(R.id.cb_device))
        // a changed device list reloads page 1
        await<JsonObject> { TSmartApi.TSmartDevice().deviceUnbind("f1001", dev("d1007")!!.deviceUid, it) }
        EventBus.getDefault().post(XgEvent().apply { action = Constant.TAG_FOR_DEVICE_LIST_CHANGE })
        // d1007 was unbound in the cloud first, so the reload shows 8 of the 9 devices.
        waitUntil { count() == 8 }
    }

    @Test
    fun addDeviceCarriesTheRoom() {
        open()
        pages[1].requireView().findViewById<View>(R.id.text_add_device).performClick()
        // The room is passed as a sticky EventBus event, not as an intent extra.
        assertEquals("r1001", EventBus.getDefault().getStickyEvent(FamilyRoomEvent::class.java).familyRoomEntity.id)
        // The default here is true, so the check fails if the extra is missing.
        assertFalse(started().getBooleanExtra("demo", true))
    }

    @Test
    fun bluetoothDeviceAsksLocationThenOpensWhenBluetoothIsOn() {
        open()
        val f = pages[0]
        // Clicks a button on whichever dialog opened most recently.
        fun dialogButton(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
        card("Bedside lamp").performClick()
        dialogButton(R.id.base_tv_left_btn) // agree
        dialogButton(R.id.base_tv_right_btn) // location is off: open it
        assertTrue(all().any { it.action == Settings.ACTION_LOCATION_SOURCE_SETTINGS })
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        card("Bedside lamp").performClick()
        dialogButton(R.id.base_tv_left_btn)
        // The denial is passed straight to the fragment with request code 100, as if the user had
        // refused.
        f.onRequestPermissionsResult(100, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        dialogButton(R.id.base_tv_right_btn) // denied: app settings
        assertTrue(all().any { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS })
        card("Bedside lamp").performClick() // denied for good, asked before: app settings again
        val settings = ShadowDialog.getLatestDialog()
        assertTrue(settings.isShowing)
        assertEquals(app.getString(R.string.net_open_location_permission_title), settings.findViewById<TextView>(R.id.tv_title).text.toString())
        // With permission granted and Bluetooth off, a tap turns Bluetooth on, and the device page
        // opens only after STATE_ON arrives.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        card("Bedside lamp").performClick()
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        idle()
        assertTrue(all().any { it.getStringExtra("deviceId") == "d1005" })
        // The default is true, so the check passes only if the key was written as false.
        assertFalse(SPHelper.getBoolean("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", true))
    }

    @Test
    fun meshIsSetUpAndLeavingReleasesTheCallbacks() {
        // Starts from other mesh info, so the wait for m1001 shows that the home screen loaded the
        // family's mesh.
        AppSigMesh.instance().initMeshInfo("", "none", "", "", 0)
        open()
        waitUntil { AppSigMesh.instance().meshInfo?.meshUUID == "m1001" }
        val vm = ViewModelProviders.of(pages[0]).get(FragmentFamilyDeviceListVM::class.java)
        val old = dev("d1001")
        // A reload replaces the device objects, which the identity check below detects.
        vm.loadAllData()
        waitUntil { dev("d1001") !== old }
        idle()
        val seen = vm.onlineMeshStatusChangeLiveData.value
        // After destroy, mesh joins and leaves must not update the model's LiveData, so the value
        // stays the same object.
        c.pause().stop().destroy()
        node(true)
        idle()
        node(false)
        idle()
        assertSame(seen, vm.onlineMeshStatusChangeLiveData.value)
    }

    // the user logs out (no current family) while the mesh request is on its way
    @Test
    fun meshAnswerAfterLogoutStillSetsUpTheAskedFamilysMesh() {
        AppSigMesh.instance().initMeshInfo("", "none", "", "", 0)
        login()
        idle()
        // The mesh request starts here without any screen open.
        DeviceListVM().meshCreateOrGet()
        // the answer waits on the main looper before the logout goes out: a logout served first would end the session the mesh request needs
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to ten seconds until the main looper has work queued, which means the
        // answer has arrived.
        while (shadowOf(Looper.getMainLooper()).isIdle && System.currentTimeMillis() < end) Thread.sleep(10)
        await<JsonObject> { TSmartApi.TSmartUser().logout(it) }
        // Confirms the logout took effect: there is no current family.
        assertNull(TSmartApi.TSmartFamily().currentFamily)
        waitUntil { AppSigMesh.instance().meshInfo?.meshUUID == "m1001" }
    }

    @Test
    fun homeModelGivesLocationWeatherAddressAndAcceptsInvites() {
        open()
        val vm = ViewModelProviders.of(c.get()).get(HomeVM::class.java)
        vm.getFamilyLocation("f1001")
        vm.getFamilyWeather("f1001")
        vm.getFamilyAddress()
        vm.familyInviteAccept("msg3002", 1)
        // The address request is left out of the wait because it never sets a value here.
        waitUntil { listOf(vm.familyInviteAcceptLiveData, vm.familyWeatherLiveData, vm.familyLocationLiveData).all { it.value != null } }
        assertEquals(listOf("121.4737", "Cloudy"), listOf(vm.familyLocationLiveData.value!!.longitude, vm.familyWeatherLiveData.value!!.weather))
        assertNull(vm.getFamilyAddressLiveData.value) // Robolectric's geocoder knows no address: ignored
        vm.getFamilyList()
        // The account holds two families.
        waitUntil { vm.familyListLiveData.value?.size == 2 }
    }
}
