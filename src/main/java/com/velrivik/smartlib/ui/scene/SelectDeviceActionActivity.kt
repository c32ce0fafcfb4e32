package com.velrivik.smartlib.ui.scene

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.smartlib.R
import com.velrivik.smartlib.vm.SelectDeviceActionActivityVM
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import com.velrivik.tsmart.cloud.entity.LinkageActionEntity
import com.velrivik.tsmart.cloud.entity.LinkageConditionEntity
import com.velrivik.tsmart.cloud.entity.SceneActionEntity
import com.velrivik.base.BaseActivity

/**
 * The points of one device, each with a value to set; saved as a scene action, a linkage action or
 * a linkage condition (addType). With an "action" extra the existing item is edited. The saved item
 * goes back to the caller as the "action" extra with RESULT_OK.
 */
class SelectDeviceActionActivity : BaseActivity<SelectDeviceActionActivityVM>() {

    private var mAddType = SelectDeviceActivity.ADD_SCENE_ACTION
    private var mDeviceName: String? = null

    /** The points shown, with the row that edits each one. */
    private val mRows = ArrayList<Pair<DataPointEntity, View>>()

    override fun getCenterLayoutId(): Int = R.layout.smart_activity_select_device_action

    override fun initUi() {
        mAddType = intent.getIntExtra(FragmentRoomDevice.ADD_TYPE, SelectDeviceActivity.ADD_SCENE_ACTION)
        mDeviceName = intent.getStringExtra(DEVICE_NAME)
        mTitleBar.setTitleText(mDeviceName ?: getString(R.string.smart_select_action))
        val compare = findViewById<Spinner>(R.id.spinner_compare)
        compare.visibility = if (mAddType == SelectDeviceActivity.ADD_LINKAGE_CONDITION) View.VISIBLE else View.GONE
        compare.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, resources.getStringArray(R.array.smart_compare_types))
        intent.getParcelableExtra<LinkageConditionEntity>(ACTION)?.takeIf { mAddType == SelectDeviceActivity.ADD_LINKAGE_CONDITION }
            ?.let { compare.setSelection(it.compareType) }
        findViewById<View>(R.id.btn_save).setOnClickListener(this)
    }

    override fun initData() {
        vm.init(intent.getStringExtra(DEVICE_ID) ?: "")
        vm.deviceDataGetAllPoint(mAddType)
    }

    override fun initLiveData() {
        vm.deviceDataPointDetailLiveData.observe(this, Observer { detail ->
            val map = detail?.pointMap ?: return@Observer
            when (mAddType) {
                SelectDeviceActivity.ADD_SCENE_ACTION -> intent.getParcelableExtra<SceneActionEntity>(ACTION)?.let { vm.filling(it, map) }
                SelectDeviceActivity.ADD_LINKAGE_ACTION -> intent.getParcelableExtra<LinkageActionEntity>(ACTION)?.let { vm.filling(it, map) }
                else -> intent.getParcelableExtra<LinkageConditionEntity>(ACTION)?.let { condition ->
                    map.values.filter { it.pointIndex == condition.inputIndex }.forEach { it.dataValue = condition.inputValue }
                }
            }
            showPoints(map.values.sortedBy { it.pointIndex })
        })
        vm.addSceneActionLiveData.observe(this, Observer { id -> id?.let { finishWithScene(it, vm.getActionData(points())) } })
        vm.editSceneActionLiveData.observe(this, Observer { it?.let { finishWithScene(editId(), vm.getActionData(points())) } })
        vm.addLinkageActionLiveData.observe(this, Observer { id -> id?.let { finishWithLinkage(it, vm.getActionData(points())) } })
        vm.editLinkageActionLiveData.observe(this, Observer { it?.let { finishWithLinkage(editId(), vm.getActionData(points())) } })
        vm.addLinkageConditionLiveData.observe(this, Observer { id -> id?.let { finishWithCondition(it) } })
        vm.editLinkageConditionLiveData.observe(this, Observer { it?.let { finishWithCondition(editId()) } })
        vm.deletedLiveData.observe(this, Observer {
            playToast(R.string.smart_action_deleted)
            finish()
        })
    }

    /** One row per point: a choice list for enum and bool points, a number field for the rest. */
    private fun showPoints(points: List<DataPointEntity>) {
        val container = findViewById<LinearLayout>(R.id.ll_points)
        container.removeAllViews()
        mRows.clear()
        for (point in points) {
            val row = layoutInflater.inflate(R.layout.smart_item_point, container, false)
            row.findViewById<TextView>(R.id.text_point_name).text = point.pointAttribute ?: point.pointName
            val spinner = row.findViewById<Spinner>(R.id.spinner_point_value)
            val edit = row.findViewById<EditText>(R.id.edit_point_value)
            val choices = choices(point)
            if (choices != null) {
                edit.visibility = View.GONE
                spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, choices.map { it.second })
                spinner.setSelection(maxOf(0, choices.indexOfFirst { it.first == (point.dataValue ?: "") }))
            } else {
                spinner.visibility = View.GONE
                edit.hint = "${point.minValue} - ${point.maxValue} ${point.unit ?: ""}"
                edit.setText(point.dataValue ?: "")
            }
            container.addView(row)
            mRows.add(point to row)
        }
    }

    /** (value, label) pairs, the first one "no change"; null when the point takes a number. */
    private fun choices(point: DataPointEntity): List<Pair<String, String>>? {
        val none = "" to getString(R.string.smart_no_change)
        return when {
            point.dataPointEnums.isNotEmpty() -> listOf(none) + point.dataPointEnums.map { it.entryValue to it.entryName }
            point.dataType == DataTypeEnum.BOOL.value -> listOf(none, "true" to getString(R.string.smart_on), "false" to getString(R.string.smart_off))
            else -> null
        }
    }

    /** The points with the values now in their rows. */
    private fun points(): ArrayList<DataPointEntity> {
        val list = ArrayList<DataPointEntity>()
        for ((point, row) in mRows) {
            val edit = row.findViewById<EditText>(R.id.edit_point_value)
            point.dataValue = if (edit.visibility == View.VISIBLE) edit.text.toString().trim()
            else choices(point)!![row.findViewById<Spinner>(R.id.spinner_point_value).selectedItemPosition].first
            list.add(point)
        }
        return list
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id != R.id.btn_save) return
        val points = points()
        if (!vm.checkActionData(points)) {
            playToast(R.string.smart_set_a_value)
            return
        }
        val editing = intent.hasExtra(ACTION)
        when (mAddType) {
            SelectDeviceActivity.ADD_SCENE_ACTION ->
                if (editing) vm.editSceneAction(editId(), vm.getActionData(points)) else vm.addSceneAction(vm.getActionData(points))
            SelectDeviceActivity.ADD_LINKAGE_ACTION ->
                if (editing) vm.editLinkageAction(editId(), vm.getActionData(points)) else vm.addLinkageAction(vm.getActionData(points))
            else -> {
                val attr = vm.getConditionData(points)!!
                val compareType = findViewById<Spinner>(R.id.spinner_compare).selectedItemPosition
                if (editing) vm.editLinkageCondition(editId(), compareType, attr.i, attr.v.toString(), attr.n ?: "")
                else vm.addLinkageCondition(compareType, attr.i, attr.v.toString(), attr.n ?: "")
            }
        }
    }

    private fun editId(): String = when (mAddType) {
        SelectDeviceActivity.ADD_SCENE_ACTION -> intent.getParcelableExtra<SceneActionEntity>(ACTION)?.id
        SelectDeviceActivity.ADD_LINKAGE_ACTION -> intent.getParcelableExtra<LinkageActionEntity>(ACTION)?.id
        else -> intent.getParcelableExtra<LinkageConditionEntity>(ACTION)?.id
    } ?: ""

    private fun finishWithScene(id: String, command: String) {
        finishWith(SceneActionEntity().apply {
            this.id = id
            familyId = vm.getFamily().id
            deviceId = vm.deviceId
            deviceName = mDeviceName
            this.command = command
        })
    }

    private fun finishWithLinkage(id: String, command: String) {
        finishWith(LinkageActionEntity().apply {
            this.id = id
            familyId = vm.getFamily().id
            deviceId = vm.deviceId
            deviceName = mDeviceName
            this.command = command
        })
    }

    private fun finishWithCondition(id: String) {
        val attr = vm.getConditionData(points()) ?: return
        finishWith(LinkageConditionEntity().apply {
            this.id = id
            familyId = vm.getFamily().id
            deviceId = vm.deviceId
            deviceName = mDeviceName
            inputIndex = attr.i
            compareType = findViewById<Spinner>(R.id.spinner_compare).selectedItemPosition
            inputValue = attr.v.toString()
            indexInfo = attr.n ?: ""
        })
    }

    private fun finishWith(action: android.os.Parcelable) {
        setResult(Activity.RESULT_OK, Intent().putExtra(ACTION, action))
        finish()
    }

    companion object {
        const val DEVICE_ID = "deviceId"
        const val DEVICE_NAME = "deviceName"
        const val ACTION = "action"
    }
}
