/*
 * Lists one device's data points with a value field for each, then saves the filled values to the
 * cloud as the kind of item that addType names. initData loads the points for that kind, and the
 * detail observer rebuilds both the fields and mPoints. onClick copies the typed values into those
 * same point objects and starts the add. The matching add observer then wraps the new id and the
 * values into an entity and returns it.
 */
package com.velrivik.smartlib.ui.scene

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.smartlib.R
import com.velrivik.smartlib.vm.SelectDeviceActionActivityVM
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import com.velrivik.tsmart.cloud.entity.LinkageActionEntity
import com.velrivik.tsmart.cloud.entity.LinkageConditionEntity
import com.velrivik.tsmart.cloud.entity.SceneActionEntity
import org.json.JSONObject

/**
 * The points of one device, each with a value field; saved as a scene action, a linkage action or a
 * linkage condition (extra addType). The saved item goes back as the "action" extra with RESULT_OK.
 */
class SelectDeviceActionActivity : BaseActivity<SelectDeviceActionActivityVM>() {

    /**
     * Any value other than scene action or linkage action is handled as a linkage condition.
     */
    private var mAddType = SelectDeviceActivity.ADD_SCENE_ACTION
    /**
     * Holds the same objects as the EditText tags, so values written through the tags reach the VM
     * through this list.
     */
    private val mPoints = ArrayList<DataPointEntity>()

    override fun getCenterLayoutId(): Int = R.layout.smart_activity_select_device_action

    private fun compare() = findViewById<Spinner>(R.id.spinner_compare)

    private fun deviceName() = intent.getStringExtra("deviceName")

    override fun initUi() {
        mAddType = intent.getIntExtra("addType", SelectDeviceActivity.ADD_SCENE_ACTION)
        mTitleBar.setTitleText(deviceName() ?: "")
        // Only conditions compare a value; the selected position of this spinner is sent as
        // compareType.
        compare().visibility = if (mAddType == SelectDeviceActivity.ADD_LINKAGE_CONDITION) View.VISIBLE else View.GONE
        compare().adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, resources.getStringArray(R.array.smart_compare_types))
        findViewById<View>(R.id.btn_save).setOnClickListener(this)
    }

    override fun initData() {
        // A missing deviceId is passed on as an empty string.
        vm.init(intent.getStringExtra("deviceId") ?: "")
        vm.deviceDataGetAllPoint(mAddType)
    }

    override fun initLiveData() {
        vm.deviceDataPointDetailLiveData.observe(this, Observer { detail ->
            val container = findViewById<LinearLayout>(R.id.ll_points)
            container.removeAllViews()
            mPoints.clear()
            // Fields follow pointIndex order, and a null detail or pointMap leaves the screen
            // empty. Each EditText carries its point as its tag, so onClick can write the value
            // back.
            detail?.pointMap?.values?.sortedBy { it.pointIndex }?.forEach { point ->
                mPoints.add(point)
                container.addView(TextView(this).apply { text = point.pointAttribute ?: point.pointName })
                container.addView(EditText(this).apply { hint = choices(point); tag = point })
            }
        })
        vm.addSceneActionLiveData.observe(this, Observer { id ->
            id ?: return@Observer
            finishWith(SceneActionEntity().apply {
                // command is rebuilt from mPoints when the id arrives, so it holds the values that
                // onClick stored.
                this.id = id; familyId = vm.getFamily().id; deviceId = vm.deviceId; deviceName = deviceName(); command = vm.getActionData(mPoints)
            })
        })
        vm.addLinkageActionLiveData.observe(this, Observer { id ->
            id ?: return@Observer
            finishWith(LinkageActionEntity().apply {
                this.id = id; familyId = vm.getFamily().id; deviceId = vm.deviceId; deviceName = deviceName(); command = vm.getActionData(mPoints)
            })
        })
        // The cloud answers a new condition with {"id": ...}.
        vm.addLinkageConditionLiveData.observe(this, Observer { data ->
            val attr = vm.getConditionData(mPoints)
            // No result is returned when the cloud sent nothing or no point yields a condition;
            // the screen then stays open.
            if (data == null || attr == null) return@Observer
            finishWith(LinkageConditionEntity().apply {
                id = JSONObject(data).optString("id"); familyId = vm.getFamily().id; deviceId = vm.deviceId; deviceName = deviceName()
                // Index, value and label come from the same getConditionData result that onClick
                // passed to addLinkageCondition.
                inputIndex = attr.i; compareType = compare().selectedItemPosition; inputValue = attr.v.toString(); indexInfo = attr.n ?: ""
            })
        })
    }

    /** What the point takes: its enum entries, true/false, or its range. */
    private fun choices(point: DataPointEntity): String = when {
        // Enum points list every entry as value = name. Other points show a range, so min 0, max
        // 100 and unit "%" give "0 - 100 %"; a null unit leaves a trailing space.
        point.dataPointEnums.isNotEmpty() -> point.dataPointEnums.joinToString(", ") { "${it.entryValue} = ${it.entryName}" }
        point.dataType == DataTypeEnum.BOOL.value -> "true / false"
        else -> "${point.minValue} - ${point.maxValue} ${point.unit ?: ""}"
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id != R.id.btn_save) return
        val container = findViewById<LinearLayout>(R.id.ll_points)
        for (i in 0 until container.childCount) {
            (container.getChildAt(i) as? EditText)?.let { (it.tag as DataPointEntity).dataValue = it.text.toString().trim() }
        }
        // Nothing is sent when checkActionData rejects the values; a toast asks for one instead.
        if (!vm.checkActionData(mPoints)) {
            playToast(R.string.smart_set_a_value)
            return
        }
        when (mAddType) {
            SelectDeviceActivity.ADD_SCENE_ACTION -> vm.addSceneAction(vm.getActionData(mPoints))
            SelectDeviceActivity.ADD_LINKAGE_ACTION -> vm.addLinkageAction(vm.getActionData(mPoints))
            else -> vm.getConditionData(mPoints)!!.let { vm.addLinkageCondition(compare().selectedItemPosition, it.i, it.v.toString(), it.n ?: "") }
        }
    }

    /**
     * Both entity kinds are Parcelable, so this one helper returns either of them under the
     * "action" extra.
     */
    private fun finishWith(action: Parcelable) {
        setResult(Activity.RESULT_OK, Intent().putExtra("action", action))
        finish()
    }
}
