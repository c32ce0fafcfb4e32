package com.velrivik.smartlib.ui.scene

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.view.XRecyclerView
import com.velrivik.devicelist.ui.HomeActivity
import com.velrivik.smartlib.R
import com.velrivik.smartlib.ui.OnChangeListener
import com.velrivik.smartlib.vm.FragmentSceneVM
import com.velrivik.test.AppTestBase
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The scene page of the home screen over the stand-in cloud: listing, adding, editing and running scenes. */
class FragmentSceneTest : AppTestBase() {
    private lateinit var c: ActivityController<HomeActivity>
    private val f get() = c.get().supportFragmentManager.fragments.filterIsInstance<FragmentScene>().single()
    private fun names() = ViewModelProviders.of(f).get(FragmentSceneVM::class.java).listData.value.orEmpty().map { it.sceneName }
    private fun v(id: Int) = f.requireView().findViewById<View>(id)
    private val rv get() = f.requireView().findViewById<XRecyclerView>(com.velrivik.base.R.id.base_xrv_list)
    private fun started() = generateSequence { nextStarted() }.toList()
    private fun addScene(name: String) = await<String> { TSmartApi.TSmartSceneLinkage().addScene("f1001", name, "[]", it) }

    private fun open() {
        login()
        c = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup()
        waitUntil("the scenes") { c.get().supportFragmentManager.fragments.any { it is FragmentScene } && names() == listOf("Good night") }
        started()
    }

    /** the row of scene [p] as the list binds it */
    private fun row(p: Int): View {
        val a = rv.adapter!!
        return a.createViewHolder(rv as RecyclerView, a.getItemViewType(p + 1)).also { a.bindViewHolder(it, p + 1) }.itemView
    }

    // J-FragmentScene-1
    @Test
    fun listShowsTheFamilysScenesAndRetriesWhenOffline() {
        open()
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val net = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        cm.setActiveNetworkInfo(null)
        addScene("Morning")
        f.refreshList()
        assertEquals(View.VISIBLE, rv.noNetworkView.visibility)
        cm.setActiveNetworkInfo(net)
        rv.noNetworkView.performClick()
        waitUntil { names() == listOf("Good night", "Morning") }
        assertEquals(View.GONE, rv.noNetworkView.visibility)
    }

    // J-FragmentScene-2
    @Test
    fun addButtonOrPushOpensTheSceneScreenOnceIn500ms() {
        open()
        v(R.id.tv_add_scene).performClick()
        EventBus.getDefault().post(XgEvent().apply { action = "com.velrivik.smartlib.TAG_FOR_SMART_SCENE_ADD" })
        assertEquals(listOf(SceneActivity::class.java.name), started().map { it.component!!.className })
        Thread.sleep(510)
        EventBus.getDefault().post(XgEvent().apply { action = "com.velrivik.smartlib.TAG_FOR_SMART_SCENE_ADD" })
        assertEquals(1, started().size)
    }

    // J-FragmentScene-3
    @Test
    fun editOpensTheSceneAndBackReloads() {
        open()
        row(0).findViewById<View>(R.id.image_edit).performClick()
        val edit = started().single()
        assertEquals("s1001", edit.getStringExtra("sceneId"))
        addScene("Morning")
        shadowOf(c.get()).receiveResult(edit, Activity.RESULT_CANCELED, null)
        waitUntil { names().size == 2 }
    }

    // J-FragmentScene-4
    @Test
    fun runExecutesTheSceneOnItsDevices() {
        open()
        row(0).findViewById<View>(R.id.text_execute).performClick()
        waitUntil { lastToast() == app.getString(R.string.smart_scene_execute) }
        waitUntil("the plug") { await<TBDevice> { TSmartApi.TSmartDevice().getDeviceInfo_210("d1001", it) }!!.pointDataMap["power_onoff"]!!.value == "false" }
    }

    // J-FragmentScene-5: a scene saved on the scene screen shows in the list
    @Test
    fun newSceneReloadsTheList() {
        open()
        val s = Robolectric.buildActivity(SceneActivity::class.java, Intent(app, SceneActivity::class.java)).setup().get()
        s.findViewById<EditText>(R.id.edit_scene_name).setText("Morning")
        s.findViewById<View>(R.id.btn_save_scene).performClick()
        waitUntil { names() == listOf("Good night", "Morning") }
    }

    // J-FragmentScene-6
    @Test
    fun familyChangeSetsTheAddPermissionAndReloads() {
        open()
        val heard = mutableListOf<Boolean>()
        f.mOnChangeListener = object : OnChangeListener { override fun onPermission(canEdit: Boolean) { heard += canEdit } }
        addScene("Morning")
        TSmartApi.TSmartFamily().currentFamily.userType = 1
        EventBus.getDefault().postSticky(FamilyEvent())
        assertEquals(listOf<Any>(listOf(false), View.GONE), listOf(heard.toList(), v(R.id.tv_add_scene).visibility))
        waitUntil { names().size == 2 }
        TSmartApi.TSmartFamily().currentFamily.userType = 3
        EventBus.getDefault().postSticky(FamilyEvent())
        assertEquals(listOf<Any>(listOf(false, true), View.VISIBLE), listOf(heard.toList(), v(R.id.tv_add_scene).visibility))
    }
}
