/*
 * Lets the user set a time of day and repeat weekdays, and for a device timer also a set of
 * data-point actions, then saves it as a cron-based task or as a linkage condition. initData reads
 * the intent extras, picks the mode from "isLinkage" and fills the hour and minute wheels from the
 * existing entity or from the current clock. initLiveData wires the value dialogs and the
 * view-model observers, which refill the shared listData and redraw both lists. onSave builds a
 * cron string with CronUtil.getCronTime and sends an add or an edit to the view model, and the
 * success observers close the screen. The update methods use listWeek and mTimingWeekAdapter from
 * initUi, and initLiveData uses the dialogs from initData, so initUi must run before initData, and
 * initData before initLiveData.
 */
package com.velrivik.devicelist.ui.timing

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.text.TextUtils
import android.view.Gravity
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.JsonObject
import com.velrivik.base.BaseActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.WeekEntity
import com.velrivik.base.utils.CronUtil
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.ActionProgressDialog
import com.velrivik.base.view.ActionWheelDialog
import com.velrivik.base.view.ColorProgressDialog
import com.velrivik.devicelist.adapter.TimingActionAdapter
import com.velrivik.devicelist.adapter.TimingWeekAdapter
import com.velrivik.devicelist.vm.timing.TimingActivityVM
import com.velrivik.tsmart.cloud.entity.DataPointDetailEntity
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import com.velrivik.tsmart.cloud.entity.LinkageConditionEntity
import com.velrivik.tsmart.cloud.entity.TaskEntity
import com.velrivik.tsmart.devicelist.R

import java.util.Calendar

import kotlinx.android.synthetic.main.device_list_activity_timing.*

import org.json.JSONObject

/**
 * Desc  定时页面
 */
@Route(path = "/device_list/TimingActivity")
class TimingActivity : BaseActivity<TimingActivityVM>() {

    private lateinit var mActionColorProgressDialog: ColorProgressDialog
    /**
     * When true, only the time is edited and saved into the linkage condition's inputValue. When
     * false, a device task is edited with both a cron and a command.
     */
    private var mIsLinkage: Boolean = false
    /**
     * A missing extra gives an empty entity, and an empty id is later read as "create new" rather
     * than "edit".
     */
    private lateinit var mLinkageConditionEntity: LinkageConditionEntity
    private lateinit var mTaskEntity: TaskEntity
    /**
     * The same list instance is given to TimingActionAdapter, so it is always updated in place
     * with clear/addAll and never reassigned.
     */
    private val listData = mutableListOf<DataPointEntity>()
    /**
     * This one instance is shared with TimingWeekAdapter and refilled in place by
     * CronUtil.cronToWeek, so the adapter sees parsed weekdays after a notify.
     */
    private lateinit var listWeek: MutableList<WeekEntity>
    private lateinit var mActionProgressDialog: ActionProgressDialog
    private lateinit var mTimingWeekAdapter: TimingWeekAdapter
    private lateinit var mTimingActionAdapter: TimingActionAdapter
    private lateinit var mActionWheelDialog: ActionWheelDialog

    override fun getCenterLayoutId(): Int {
        return R.layout.device_list_activity_timing
    }

    override fun initData() {
        // A missing deviceId becomes an empty string, while productId is passed on as is and may
        // be null.
        vm.init(this, intent.getStringExtra("deviceId") ?: "", intent.getStringExtra("productId")
                , intent.getBooleanExtra("demo", false))
        mActionWheelDialog = ActionWheelDialog(this)
        mActionProgressDialog = ActionProgressDialog(this)
        mActionColorProgressDialog = ColorProgressDialog(this)
        mTaskEntity = intent.getParcelableExtra("task") ?: TaskEntity()
        mLinkageConditionEntity =
                intent.getParcelableExtra("linkage_condition") ?: LinkageConditionEntity()
        mIsLinkage = intent.getBooleanExtra("isLinkage", false)
        // The wheel position is used directly as the value: position 13 is read back as hour 13 in
        // onSave, and the current hour is set as a position.
        wp_hour.data = vm.hours
        wp_minute.data = vm.minutes
        if (mIsLinkage) {
            updateLinkageTimingUI(mLinkageConditionEntity)
        } else {
            updateDeviceTimingUI(mTaskEntity)
        }
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.device_list_new_timing))
        mTitleBar.setRight2Text(getString(R.string.common_save))
        mTitleBar.setRight2TextColor(ContextCompat.getColor(this, R.color.white))
        TextViewUtils.setTextViewDrawable(this, mTitleBar.tv_right2, 0, 0, 0, 0)
        mTitleBar.tv_right2?.gravity = Gravity.CENTER
        mTitleBar.tv_right2?.setBackgroundResource(R.drawable.selector_common_small_btn)
        mTitleBar.tv_right2?.setOnClickListener(this)
        // Builds the starting weekday list from an empty cron, and editing an existing task later
        // overwrites this same list.
        listWeek = CronUtil.cronToWeek(this, "")
        mTimingWeekAdapter = TimingWeekAdapter(this, listWeek)
        rv_repeat.adapter = mTimingWeekAdapter
        rv_repeat.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        rv_repeat.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Spreads seven 40dp cells evenly with eight gaps. For example, a 1080px screen
                // with dp40 = 120px gives (1080 - 840) / 8 = 30px, and any remainder from the
                // integer division is dropped.
                val gap: Int =
                        (DensityUtil.getScreenWidth(this@TimingActivity) - resources.getDimensionPixelOffset(R.dimen.dp40) * 7) / 8
                val position = parent.getChildAdapterPosition(view)
                // Only the first cell gets a left gap, and every cell gets a right gap, which
                // makes eight gaps for seven cells.
                if (position == 0) {
                    outRect.left = gap
                }
                outRect.right = gap
                outRect.bottom = resources.getDimensionPixelOffset(R.dimen.dp14)
                outRect.top = resources.getDimensionPixelOffset(R.dimen.dp14)
            }
        })


        mTimingActionAdapter = TimingActionAdapter(this, listData)
        rv_timing.adapter = mTimingActionAdapter
        rv_timing.layoutManager = LinearLayoutManager(this)
    }

    /**
     * 更新定时任务UI
     */
    private fun updateDeviceTimingUI(entity: TaskEntity) {
        // A non-empty id marks an existing task, so delete is offered and the wheels and weekdays
        // are restored from its cron.
        if (!TextUtils.isEmpty(entity.id)) {
            tv_delete_timing.visibility = View.VISIBLE
            mTitleBar.setTitleText(getString(R.string.device_list_edit_timing))
            wp_hour.selectedItemPosition = CronUtil.cronToHour(entity.cron)
            wp_minute.selectedItemPosition = CronUtil.cronToMinute(entity.cron)
            CronUtil.cronToWeek(this, entity.cron, true, listWeek)
            mTimingWeekAdapter.notifyDataSetChanged()
        } else {
            tv_delete_timing.visibility = View.GONE
            // A new task defaults to the current local hour and minute.
            wp_hour.selectedItemPosition = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            wp_minute.selectedItemPosition = Calendar.getInstance().get(Calendar.MINUTE)
        }
    }

    /**
     * 更新联动条件定时任务UI
     */
    private fun updateLinkageTimingUI(entity: LinkageConditionEntity) {
        mTitleBar.setTitleText(getString(R.string.device_list_timing))
        // Linkage mode has no actions to choose, so the action header and list are hidden.
        tv_timing.visibility = View.GONE
        rv_timing.visibility = View.GONE
        // Delete stays hidden in linkage mode whether or not the condition already exists.
        tv_delete_timing.visibility = View.GONE
        if (!TextUtils.isEmpty(entity.id)) {
            tv_delete_timing.visibility = View.GONE
            mTitleBar.setTitleText(getString(R.string.device_list_edit_timing))
            // A linkage condition keeps its cron in inputValue, not in a cron field.
            wp_hour.selectedItemPosition = CronUtil.cronToHour(entity.inputValue)
            wp_minute.selectedItemPosition = CronUtil.cronToMinute(entity.inputValue)
            CronUtil.cronToWeek(this, entity.inputValue, true, listWeek)
            mTimingWeekAdapter.notifyDataSetChanged()
        } else {
            tv_delete_timing.visibility = View.GONE
            wp_hour.selectedItemPosition = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            wp_minute.selectedItemPosition = Calendar.getInstance().get(Calendar.MINUTE)
        }
    }

    override fun initLiveData() {
        tv_delete_timing.setOnClickListener(this)
        // Each dialog callback ignores its argument and only redraws both lists, so whatever the
        // dialog changed must already be in the entity held in listData.
        mActionProgressDialog.listener =
                object : ActionProgressDialog.OnItemProgressListener {
                    override fun onCallback(entity: DataPointEntity) {
                        mTimingActionAdapter.notifyDataSetChanged()
                        mTimingWeekAdapter.notifyDataSetChanged()
                    }
                }

        mActionWheelDialog.listener =
                object : ActionWheelDialog.OnItemSelectedListener {
                    override fun onCallback(entity: DataPointEntity) {
                        mTimingActionAdapter.notifyDataSetChanged()
                        mTimingWeekAdapter.notifyDataSetChanged()
                    }
                }
        mActionColorProgressDialog.listener =
                object : ColorProgressDialog.OnItemProgressListener {
                    override fun onCallback(entity: DataPointEntity) {
                        mTimingActionAdapter.notifyDataSetChanged()
                        mTimingWeekAdapter.notifyDataSetChanged()
                    }
                }
        mTimingActionAdapter.setOnRvItemClickListener(object :
                BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val entity = listData[position]
                // The dialog is chosen per data point: "colour_data" opens the colour dialog, a
                // non-empty enum list opens the wheel picker, and otherwise a slider is used. If
                // maxValue is not above minValue, the click does nothing.
                if (entity.pointName == "colour_data") {
                    mActionColorProgressDialog.show(listData[position])
                } else {
                    if (entity.dataPointEnums != null && entity.dataPointEnums!!.isNotEmpty()) {
                        mActionWheelDialog.show(entity)
                    } else {
                        if (entity.maxValue > entity.minValue) {
                            mActionProgressDialog.show(entity)
                        }
                    }
                }
            }
        })

        vm.deviceDataPointDetailLiveData.observe(this, object : Observer<DataPointDetailEntity> {
            override fun onChanged(entity: DataPointDetailEntity?) {
                if (entity != null) {
                    // vm.filling receives the task and the point map before the values are copied,
                    // so the list shows the map as filling leaves it.
                    vm.filling(mTaskEntity, entity.pointMap)
                    listData.clear()
                    listData.addAll(entity.pointMap.values)
                    // Points are shown in pointIndex order, and a list of zero or one points needs
                    // no sort.
                    if (listData.size > 1) {
                        listData.sortBy { it.pointIndex }
                    }
                    mTimingActionAdapter.notifyDataSetChanged()
                    mTimingWeekAdapter.notifyDataSetChanged()
                }
            }
        })
        vm.updateDataLiveData.observe(this, object : Observer<List<DataPointEntity>> {
            override fun onChanged(list: List<DataPointEntity>?) {
                // Replaces the whole list with the pushed values without re-sorting, and a null
                // list is ignored.
                list?.let {
                    listData.clear()
                    listData.addAll(it)
                    mTimingActionAdapter.notifyDataSetChanged()
                    mTimingWeekAdapter.notifyDataSetChanged()
                }
            }
        })
        vm.deviceTaskSaveLiveData.observe(this, object : Observer<JsonObject> {
            // Any non-null save result counts as success: it shows a toast and closes the screen
            // without setting a result.
            override fun onChanged(t: JsonObject?) {
                t?.let {
                    playToast(getString(R.string.common_save_success))
                    finish()
                }
            }
        })

        vm.deviceTaskDeleteLiveData.observe(this, object : Observer<JsonObject> {
            override fun onChanged(t: JsonObject?) {
                t?.let {
                    playToast(getString(R.string.common_delete_success))
                    finish()
                }
            }
        })

        vm.addLinkageConditionLiveData.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                t?.let {
                    // Takes the new id from the JSON text of the add response. optString gives an
                    // empty string if there is no "id".
                    mLinkageConditionEntity.id = JSONObject(it).optString("id")
                    // inputType is set to 1 before the condition is handed back to the caller.
                    mLinkageConditionEntity.inputType = 1
                    onSaveSuccess()
                }
            }
        })
        vm.editLinkageConditionLiveData.observe(this, object : Observer<JsonObject> {
            override fun onChanged(t: JsonObject?) {
                t?.let {
                    onSaveSuccess()
                }
            }
        })

        vm.deletedLiveData.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                // Only an explicit true closes the screen, with no toast; null or false leave it
                // open.
                if (t != null && t) {
                    finish()
                }
            }
        })

    }

    override fun onClick(v: View) {
        super.onClick(v)
        val viewId = v.id
        // The save button lives in the title bar, so its id is read from there at click time
        // rather than compared with a fixed resource id.
        if (viewId == mTitleBar.tv_right2?.id) {
            onSave()
        } else if (viewId == R.id.tv_delete_timing) {
            // Deletes through mTaskEntity. The button is only shown for an existing device task,
            // so this path is used only in device mode.
            vm.deviceTaskDelete(mTaskEntity)
        }
    }

    /**
     * Returns the condition, with any new id and inputType, to the caller under "action" with
     * RESULT_OK.
     */
    private fun onSaveSuccess() {
        val intent = Intent()
        intent.putExtra("action", mLinkageConditionEntity)
        setResult(Activity.RESULT_OK, intent)
        playToast(getString(R.string.common_save_success))
        finish()
    }

    private fun onSave() {
        // Linkage mode saves the time alone and skips the action check.
        if (mIsLinkage) {
            val hour = wp_hour.currentItemPosition
            val minute = wp_minute.currentItemPosition
            mLinkageConditionEntity.inputValue =
                    CronUtil.getCronTime(hour, minute, listWeek)
            //保存定时任务
            if (TextUtils.isEmpty(mLinkageConditionEntity.id)) {
                vm.addLinkageCondition(mLinkageConditionEntity)
            } else {
                vm.editLinkageCondition(mLinkageConditionEntity)
            }
        } else {
            // A device task needs at least one action that passes vm.checkActionData. Otherwise a
            // toast is shown and nothing is sent.
            if (!vm.checkActionData(listData)) {
                playToast(getString(R.string.smart_please_select_device_action))
                return
            }
            // The command is built from listData before the cron, and both are written into
            // mTaskEntity, which is then sent as a whole.
            mTaskEntity.command = vm.getActionData(listData)
            val hour = wp_hour.currentItemPosition
            val minute = wp_minute.currentItemPosition
            mTaskEntity.cron = CronUtil.getCronTime(hour, minute, listWeek)
            //保存定时任务
            if (TextUtils.isEmpty(mTaskEntity.id)) {
                vm.deviceTaskSave(mTaskEntity)
            } else {
                vm.deviceTaskEdit(mTaskEntity)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any dialog still showing is dismissed so its window is not left attached to the
        // destroyed activity.
        if (mActionWheelDialog.isShowing) {
            mActionWheelDialog.dismiss()
        }
        if (mActionProgressDialog.isShowing) {
            mActionProgressDialog.dismiss()
        }
        if (mActionColorProgressDialog.isShowing) {
            mActionColorProgressDialog.dismiss()
        }
    }


}
