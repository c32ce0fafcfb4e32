/*
 * Lets the user pick a device room by room, then hands the chosen scene actions, linkage actions
 * or linkage conditions back to the caller. The room list comes from the view model and becomes
 * one FragmentRoomDevice page per room, after a leading "all devices" page, shown in a pager with
 * tabs. The "addType" extra decides which collected list goes back. Child screens return through
 * onActivityResult with codes 101–103. The picked entity is added to the matching list; for scene
 * actions and linkage conditions the activity then closes at once through onBackPressed, while
 * linkage actions keep collecting until the user presses back.
 */
package com.velrivik.smartlib.ui.scene

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.velrivik.base.BaseActivity
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.MyFragmentPagerAdapter
import com.velrivik.smartlib.vm.SelectDeviceActivityVM
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.cloud.entity.LinkageActionEntity
import com.velrivik.tsmart.cloud.entity.LinkageConditionEntity
import com.velrivik.tsmart.cloud.entity.SceneActionEntity

/**
 * 设备选择器.
 */
class SelectDeviceActivity : BaseActivity<SelectDeviceActivityVM>() {

    /**
     * ADD_* values are read from the "addType" extra; REQUEST_* values must match the request
     * codes used by whichever screen returns a pick here.
     */
    companion object {

        //添加场景动作
        const val ADD_SCENE_ACTION = 1

        //添加联动动作
        const val ADD_LINKAGE_ACTION = 2

        //添加联动条件
        const val ADD_LINKAGE_CONDITION = 3

        const val REQUEST_ADD_SCENE_ACTION = 101

        const val REQUEST_ADD_LINKAGE_ACTION = 102

        const val REQUEST_ADD_LINKAGE_CONDITION = 103

    }

    /**
     * Starts as 1 (ADD_SCENE_ACTION) and is overwritten in initUi from the intent, falling back to
     * the same value.
     */
    private var mAddType: Int = 1

    /**
     * The pager adapter is given this same list, so clearing and refilling it in the room
     * observer, then calling notifyDataSetChanged, replaces the pages.
     */
    private val fragments = arrayListOf<Fragment>()

    /**
     * Of these three lists, onBackPressed returns only the one matching mAddType.
     */
    private val sceneActions = arrayListOf<SceneActionEntity>()

    private val linkageActions = arrayListOf<LinkageActionEntity>()

    private val linkageConditions = arrayListOf<LinkageConditionEntity>()

    override fun getCenterLayoutId(): Int {
        return R.layout.smart_activity_select_device
    }

    override fun initData() {
        vm.getFamilyRoomList()
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.smart_selector_device))
        mAddType = intent.getIntExtra("addType", ADD_SCENE_ACTION)
        // fragments is still empty here, so no pages exist until the room list arrives.
        findViewById<ViewPager>(R.id.vp_content).adapter = MyFragmentPagerAdapter(supportFragmentManager, fragments)
        findViewById<ViewPager>(R.id.vp_content).offscreenPageLimit = fragments.size
    }

    override fun initLiveData() {
        findViewById<View>(R.id.view_not_network).setOnClickListener(this)
        // Selecting a tab moves the pager to the matching page.
        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : TabLayout.ViewPagerOnTabSelectedListener(findViewById<ViewPager>(R.id.vp_content)) {
        })
        vm.getFamilyRoomListLiveData.observe(this, object : Observer<List<FamilyRoomEntity>> {
            override fun onChanged(list: List<FamilyRoomEntity>?) {
                findViewById<View>(R.id.view_not_network).visibility = View.GONE
                findViewById<TabLayout>(R.id.tab_layout).visibility = View.VISIBLE
                findViewById<ViewPager>(R.id.vp_content).visibility = View.VISIBLE
                // A null list is treated as empty, leaving only the "all devices" page. With 3
                // rooms, 4 fragments are built and offscreenPageLimit becomes 4, so all pages stay
                // loaded.
                val listFamilyRoom: MutableList<FamilyRoomEntity> = list?.toMutableList() ?: arrayListOf()
                // The synthetic first entry sets only roomName; no other fields are filled.
                listFamilyRoom.add(0, FamilyRoomEntity().apply {
                    roomName = getString(R.string.device_all_device)
                })
                fragments.clear()
                listFamilyRoom.forEach {
                    fragments.add(FragmentRoomDevice.newInstance(it, mAddType))
                }
                findViewById<ViewPager>(R.id.vp_content).adapter?.notifyDataSetChanged()
                findViewById<ViewPager>(R.id.vp_content).offscreenPageLimit = fragments.size
                // Runs after the adapter update so the tabs are rebuilt from the pager's current
                // pages.
                findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.vp_content))
            }

        })
        vm.notNetWorkLiveData.observe(this, object : Observer<Boolean> {
            override fun onChanged(b: Boolean?) {
                // Any emission shows the retry view, whatever the Boolean value.
                findViewById<View>(R.id.view_not_network).visibility = View.VISIBLE
                findViewById<TabLayout>(R.id.tab_layout).visibility = View.GONE
                findViewById<ViewPager>(R.id.vp_content).visibility = View.GONE
            }

        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.view_not_network -> vm.getFamilyRoomList()
        }
    }

    override fun onBackPressed() {
        val intent = Intent()
        // An addType outside 1–3 leaves the intent without an "actions" extra, yet RESULT_OK is
        // still set.
        when (mAddType) {
            ADD_SCENE_ACTION -> intent.putParcelableArrayListExtra("actions", sceneActions)
            ADD_LINKAGE_ACTION -> intent.putParcelableArrayListExtra("actions", linkageActions)
            ADD_LINKAGE_CONDITION -> intent.putParcelableArrayListExtra("actions", linkageConditions)
        }
        // RESULT_OK is sent even when nothing was picked, in which case the caller gets an empty
        // list.
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null data intent is ignored, even when the result is OK.
        data?.let {
            when {
                requestCode == REQUEST_ADD_SCENE_ACTION && resultCode == Activity.RESULT_OK -> {
                    sceneActions.add(it.getParcelableExtra<SceneActionEntity>("action")!!)
                    onBackPressed()
                }
                requestCode == REQUEST_ADD_LINKAGE_ACTION && resultCode == Activity.RESULT_OK -> {
                    // No onBackPressed here, so several linkage actions can be added before the
                    // user leaves.
                    linkageActions.add(it.getParcelableExtra("action")!!)
                }
                requestCode == REQUEST_ADD_LINKAGE_CONDITION && resultCode == Activity.RESULT_OK -> {
                    linkageConditions.add(it.getParcelableExtra("action")!!)
                    onBackPressed()
                }
            }
        }
    }

}
