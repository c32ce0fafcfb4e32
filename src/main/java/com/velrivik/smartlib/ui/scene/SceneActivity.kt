/*
 * Edits a scene's name and its action list on one screen and saves both through SceneActivityVM.
 * In edit mode initData asks the VM for the scene detail, and its observer fills the name field
 * and replaces mActions from the scene's JSON actions. The add button opens SelectDeviceActivity,
 * and its result appends to mActions. Saving sends the trimmed name with the whole mActions list,
 * and the save observer closes the screen.
 */
package com.velrivik.smartlib.ui.scene

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.smartlib.R
import com.velrivik.smartlib.vm.SceneActivityVM
import com.velrivik.tsmart.cloud.entity.SceneActionEntity
import org.greenrobot.eventbus.EventBus

/**
 * Adds a scene, or edits the one of the "sceneId" extra: its name and its device actions, picked
 * through SelectDeviceActivity. It finishes after saving without setting a result.
 */
class SceneActivity : BaseActivity<SceneActivityVM>() {

    /**
     * Null means a new scene: it picks the title, decides whether a detail is loaded, and decides
     * whether saving adds or edits.
     */
    private var mSceneId: String? = null
    /**
     * The one list that is shown, appended to by the picker and sent on save; a loaded detail
     * replaces its contents.
     */
    private val mActions = ArrayList<SceneActionEntity>()

    override fun getCenterLayoutId(): Int = R.layout.smart_activity_scene

    override fun initUi() {
        mSceneId = intent.getStringExtra("sceneId")
        mTitleBar.setTitleText(getString(if (mSceneId == null) R.string.smart_add_scene else R.string.smart_edit_scene))
        findViewById<View>(R.id.btn_add_action).setOnClickListener(this)
        findViewById<View>(R.id.btn_save_scene).setOnClickListener(this)
    }

    override fun initData() {
        mSceneId?.let { vm.sceneDetail(it) }
    }

    override fun initLiveData() {
        vm.sceneDetailLiveData.observe(this, Observer { scene ->
            scene ?: return@Observer
            findViewById<EditText>(R.id.edit_scene_name).setText(scene.sceneName)
            // Cleared first so a repeated detail post does not double the actions; a null or empty
            // actions string leaves the list empty.
            mActions.clear()
            if (!scene.actions.isNullOrEmpty()) {
                mActions.addAll(Gson().fromJson<List<SceneActionEntity>>(scene.actions, object : TypeToken<List<SceneActionEntity>>() {}.type))
            }
            showActions()
        })
        vm.saveLiveData.observe(this, Observer {
            // Only an added scene announces a list change; an edit just closes.
            if (mSceneId == null) EventBus.getDefault().post(XgEvent().apply { action = Constant.TAG_FOR_SCENE_LIST_CHANGE })
            finish()
        })
    }

    /** One line per action: the device and the labels of the values it sets. */
    private fun showActions() {
        val container = findViewById<LinearLayout>(R.id.ll_actions)
        container.removeAllViews()
        for (action in mActions) {
            // Each action's command is a JSON list of points. A point with no label shows as
            // index=value, so i 1 with v true reads "1=true".
            val points: List<TBAttribute> = if (action.command.isNullOrEmpty()) emptyList()
            else Gson().fromJson(action.command, object : TypeToken<List<TBAttribute>>() {}.type)
            container.addView(TextView(this).apply {
                text = "${action.deviceName ?: ""}: ${points.joinToString(", ") { it.n ?: "${it.i}=${it.v}" }}"
            })
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_add_action -> startActivityForResult(Intent(this, SelectDeviceActivity::class.java)
                .putExtra("addType", SelectDeviceActivity.ADD_SCENE_ACTION), 1)
            R.id.btn_save_scene -> vm.saveScene(mSceneId, findViewById<EditText>(R.id.edit_scene_name).text.toString().trim(), mActions)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // The request code is not checked, so any OK result adds its list; a missing "actions"
            // extra still redraws the list.
            data?.getParcelableArrayListExtra<SceneActionEntity>("actions")?.let { mActions.addAll(it) }
            showActions()
        }
    }
}
