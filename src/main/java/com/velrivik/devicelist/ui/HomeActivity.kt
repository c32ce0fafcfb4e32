/*
 * Builds the home screen once, then keeps it in step with the current family. initData asks for
 * the family list, and its observer settles the current family; the first time, it also requests
 * that family's rooms, whose observer creates the device pages, the scene page and the tabs.
 * postFamily sends the sticky FamilyEvent, deferring it through the fragment lifecycle callback
 * until the scene page has a view. Later family-list changes only repost the event and refresh the
 * mesh, since rooms and pages are built once. EventBus events switch the right title button
 * between scanning and ending selection mode, and they open device panels.
 */
package com.velrivik.devicelist.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.GsonBuilder
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseListFragment
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.RouterRuler
import com.velrivik.devicelist.adapter.TabFragmentAdapter
import com.velrivik.devicelist.ui.device.FragmentFamilyDeviceList
import com.velrivik.devicelist.ui.scan.ActivityScanQr
import com.velrivik.devicelist.vm.HomeVM
import com.velrivik.smartlib.ui.scene.FragmentScene
import com.velrivik.tsmart.GsonTypeAdapter
import com.velrivik.tsmart.devicelist.R
import com.velrivik.lib.rn.TBReactNative
import com.velrivik.tsmart.interfaces.TSmartApi
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Home: the current family's devices (all, then one page a room) and its scenes. The family list
 * sets the current family; once the pages exist the sticky FamilyEvent makes each of them load.
 */
class HomeActivity : BaseActivity<HomeVM>() {
    /**
     * Device pages come first and the scene page last. Once filled, the list is never rebuilt, and
     * its being non-empty marks the pages as built.
     */
    private val fragments = mutableListOf<BaseListFragment<*, *>>()
    private val sceneFragment = FragmentScene()
    /**
     * Set when the event was due but the scene page had no view yet. The lifecycle callback posts
     * the event once that view exists.
     */
    private var familyPending = false
    /**
     * Whether the device pages are in selection mode, which decides what the right title button
     * does.
     */
    private var isOperation = false

    override fun getCenterLayoutId(): Int {
        return R.layout.device_list_activity_home
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.device_list_home_title))
        mTitleBar.setRight2Text(getString(R.string.device_list_scan))
        // The activity itself is the click listener, and onClick tells this button apart by its
        // id.
        mTitleBar.tv_right2?.setOnClickListener(this)
        // FragmentScene takes the sticky event as it registers, once it has its view: an event
        // left from an earlier home goes, and the new one is posted when that view exists.
        EventBus.getDefault().removeStickyEvent(FamilyEvent::class.java)
        // Passing false means only this manager's own fragments are watched, not nested ones.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                if (f === sceneFragment && familyPending) postFamily()
            }
        }, false)
        // onDestroy undoes this registration.
        EventBus.getDefault().register(this)
    }

    override fun initData() {
        vm.init(this)
        vm.getFamilyList()
    }

    override fun initLiveData() {
        vm.familyListLiveData.observe(this) { list ->
            if (list.isNullOrEmpty()) return@observe
            // The stored family stays current while it is still in the list; otherwise the first one.
            if (list.none { it.id == vm.currentFamily?.id }) {
                vm.setCurrentFamily(list[0].id)
            }
            if (fragments.isEmpty()) {
                // This happens only for the first list, when the pages do not exist yet, so the
                // rooms are fetched and their observer finishes the setup.
                vm.getFamilyRoomList(vm.currentFamily.id)
            } else {
                // The pages exist but the current family may have changed, so each page reloads
                // through the event.
                postFamily()
                vm.meshCreateOrGet()
            }
        }
        vm.familyRoomListLiveData.observe(this) { rooms ->
            if (rooms == null || fragments.isNotEmpty()) return@observe
            fragments.add(FragmentFamilyDeviceList.newInstance(null) as BaseListFragment<*, *>)
            rooms.forEach { fragments.add(FragmentFamilyDeviceList.newInstance(it) as BaseListFragment<*, *>) }
            fragments.add(sceneFragment)
            // The titles line up with the fragments: 2 rooms give All devices, the two room names
            // and Scenes, 4 in all. A room without a name gets an empty tab title.
            val titles = (listOf(getString(R.string.device_list_all_devices)) + rooms.map { it.roomName ?: "" }
                    + getString(R.string.device_list_scenes)).toTypedArray()
            val pager = findViewById<ViewPager>(R.id.vp_home)
            // With the limit equal to the page count, every page stays alive, so all of them
            // receive the sticky event.
            pager.offscreenPageLimit = fragments.size
            pager.adapter = TabFragmentAdapter(fragments, titles, supportFragmentManager)
            findViewById<TabLayout>(R.id.tl_home).setupWithViewPager(pager)
            postFamily()
            vm.meshCreateOrGet()
        }
    }

    private fun postFamily() {
        // The flag is recomputed on each call, so a post that goes through clears it.
        familyPending = sceneFragment.view == null
        if (!familyPending) {
            mTitleBar.setTitleText(vm.currentFamily.name ?: getString(R.string.device_list_home_title))
            // A sticky post stays in the bus, so pages that register later still receive the
            // latest family.
            EventBus.getDefault().postSticky(FamilyEvent())
        }
    }

    override fun onClick(v: View) {
        // The base class handles the click first.
        super.onClick(v)
        if (v.id == mTitleBar.tv_right2?.id) {
            // In selection mode the button posts the hide action. This activity receives that
            // action too, which switches the button text back to scan.
            if (isOperation) {
                EventBus.getDefault().post(XgEvent().apply { action = Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE })
            } else {
                startActivity(Intent(this, ActivityScanQr::class.java))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: XgEvent) {
        when (event.action) {
            // A device card was tapped: open its panel with the device as JSON.
            Constant.EVENT_ACTION_FOR_DEVICE_LOADING -> {
                // event.strArg carries the device id. objArg, cast to String, names the bundle and
                // is also passed to the detail screen.
                val device = TSmartApi.TSmartDevice().getDeviceByDeviceId(event.strArg)
                // The device is serialised by a Gson built with GsonTypeAdapter.FACTORY
                // registered.
                val json = GsonBuilder().registerTypeAdapterFactory(GsonTypeAdapter.FACTORY).create().toJson(device)
                // the panel of a product is its bundle, named after the product, as the debug path sets it
                TBReactNative.rnBundleName = event.objArg as String
                TBReactNative.rnName = TBReactNative.rnBundleName
                RouterRuler.getInstance().startDeviceDetailActivity(this, event.objArg as String, event.strArg, json)
            }
            // Selection mode on the device pages: the right button ends it.
            Constant.EVENT_ACTION_FOR_DELETE_OPERATION_SHOW -> {
                isOperation = true
                mTitleBar.setRight2Text(getString(R.string.device_list_done))
            }
            Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE -> {
                isOperation = false
                mTitleBar.setRight2Text(getString(R.string.device_list_scan))
            }
            // A changed family list is fetched again, and the observer above then reposts the
            // family instead of rebuilding the pages.
            Constant.TAG_FOR_FAMILY_LIST_CHANGE -> vm.getFamilyList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        vm.release()
    }
}
