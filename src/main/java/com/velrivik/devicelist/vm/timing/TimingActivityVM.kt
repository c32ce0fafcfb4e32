/*
 * Backs a screen that edits a device timer or a linkage's time condition. init remembers deviceId
 * and loads the points a timer may set. filling writes an existing task's command back into those
 * points, and once checkActionData finds a value, getActionData turns the edited points into a new
 * command. The task calls then send it with the deviceId from init, so init must run first. Each
 * request shows loading and answers on its own LiveData.
 */
package com.velrivik.devicelist.vm.timing

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.tsmart.cloud.entity.DataPointDetailEntity
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import com.velrivik.tsmart.cloud.entity.LinkageConditionEntity
import com.velrivik.tsmart.cloud.entity.TaskEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import java.text.NumberFormat
import java.util.Locale

/**
 * A device timer (time, repeat days and the points to set) or the time condition of a linkage.
 */
class TimingActivityVM : BaseViewModel() {
    // Wheel data: item n stands for n (hours 0..23, minutes 0..59).
    val hours = (0..23).map { String.format("%02d", it) }
    val minutes = (0..59).map { String.format("%02d", it) }
    val deviceDataPointDetailLiveData = MutableLiveData<DataPointDetailEntity>()
    val updateDataLiveData = MutableLiveData<List<DataPointEntity>>()
    val deviceTaskSaveLiveData = MutableLiveData<JsonObject>()
    val deviceTaskDeleteLiveData = MutableLiveData<JsonObject>()
    val addLinkageConditionLiveData = MutableLiveData<String>()
    val editLinkageConditionLiveData = MutableLiveData<JsonObject>()
    /**
     * Set to true only by editLinkageCondition, when the server answers code 200304.
     */
    val deletedLiveData = MutableLiveData<Boolean>()
    /**
     * Stored by init; only deviceTaskSave and deviceTaskEdit send it.
     */
    private var deviceId = ""

    /**
     * Loads the points a timer may set: the device's own, or in demo mode the product's.
     */
    fun init(context: Context, deviceId: String, productId: String?, demo: Boolean) {
        this.deviceId = deviceId
        showLoading(true)
        // Demo mode fetches the product's full point list instead of the device's detail and
        // answers on updateDataLiveData, so the screen must observe both LiveData.
        if (demo) {
            TSmartApi.TSmartDevice().appAllPointList(productId, object : HttpPageUICallback<DataPointEntity>() {
                override fun onSuccess(task: IHttpBaseTask?, totalData: Int, data: List<DataPointEntity>?) {
                    super.onSuccess(task, totalData, data)
                    // Keeps the points with taskSwitch 1, clears their values so the timer starts
                    // blank, and orders them by pointIndex; a null list posts an empty one.
                    updateDataLiveData.postValue(data.orEmpty().filter { it.taskSwitch == 1 }
                        .onEach { it.dataValue = null }.sortedBy { it.pointIndex })
                }
            })
        } else {
            TSmartApi.TSmartDevice().deviceDataPointDetail224(deviceId, 1,
                object : HttpUICallback<DataPointDetailEntity>(deviceDataPointDetailLiveData) {
                    override fun onSuccess(task: IHttpBaseTask?, t: DataPointDetailEntity?) {
                        // Only points a timer may set are offered, each starting with no value.
                        t?.pointMap = t?.pointMap.orEmpty().filterValues { it.taskSwitch == 1 }
                            .onEach { it.value.dataValue = null }.toMutableMap()
                        // Runs after the filtering, so whatever the base callback passes on
                        // already holds only the filtered points.
                        super.onSuccess(task, t)
                    }
                })
        }
    }

    /**
     * Writes the values of the task's command into the points with the same index.
     */
    fun filling(task: TaskEntity, map: Map<String, DataPointEntity>) {
        // isEmpty is true for null as well as for "", so a task without a command leaves every
        // point unchanged.
        if (!TextUtils.isEmpty(task.command)) {
            // Gson throws JsonSyntaxException when the command is not a JSON list of attributes.
            val attributes: List<TBAttribute> = Gson().fromJson(task.command, object : TypeToken<List<TBAttribute>>() {}.type)
            for (attribute in attributes) {
                // Every point with that index gets the value; an index repeated in the command
                // ends with its last value.
                map.values.filter { it.pointIndex == attribute.i }.forEach {
                    // The value is normalised through its type and stored as text, so a BOOL whose
                    // v prints as "1" is stored as "true".
                    it.dataValue = getTBAttributeValue(DataTypeEnum.getDataType(attribute.t), attribute.v.toString()).toString()
                }
            }
        }
    }

    /**
     * False for an empty list or when every value is empty, meaning there is nothing to send.
     */
    fun checkActionData(list: List<DataPointEntity>): Boolean {
        return list.any { !TextUtils.isEmpty(it.dataValue) }
    }

    /**
     * The command of a task: a JSON list of the attributes of every point that has a value.
     */
    fun getActionData(list: List<DataPointEntity>): String {
        // Points without a value are left out. A point with pointIndex 3, BOOL type and value "1"
        // becomes an attribute for index 3 holding true, and with no values at all the result is
        // [].
        val attributes = list.filter { !TextUtils.isEmpty(it.dataValue) }.map {
            val type = DataTypeEnum.getDataType(it.dataType)
            TBAttribute.newTBAttribute(it.pointIndex, type, getTBAttributeValue(type, it.dataValue))
        }
        return Gson().toJson(attributes)
    }

    fun deviceTaskSave(task: TaskEntity) {
        showLoading(true)
        TSmartApi.TSmartDevice().deviceTaskSave(deviceId, task.cron, task.command,
            object : HttpUICallback<JsonObject>(deviceTaskSaveLiveData) {})
    }

    /**
     * An edit answers on the save result too, so the screen closes the same way.
     */
    fun deviceTaskEdit(task: TaskEntity) {
        showLoading(true)
        TSmartApi.TSmartDevice().deviceTaskEdit(task.id, deviceId, task.cron, task.command,
            object : HttpUICallback<JsonObject>(deviceTaskSaveLiveData) {})
    }

    fun deviceTaskDelete(task: TaskEntity) {
        showLoading(true)
        TSmartApi.TSmartDevice().deviceTaskDelete(task.id, object : HttpUICallback<JsonObject>(deviceTaskDeleteLiveData) {})
    }

    /**
     * A time condition has no device; its input value is the cron text and its type 1.
     */
    fun addLinkageCondition(entity: LinkageConditionEntity) {
        showLoading(true)
        // The current family's id is read at call time; a null indexInfo goes as an empty string.
        TSmartApi.TSmartSceneLinkage().addLinkageCondition(TSmartApi.TSmartFamily().currentFamily.id, null, 1,
            entity.compareType, entity.inputIndex, entity.inputValue, entity.indexInfo ?: "", object : HttpUICallback<String>(addLinkageConditionLiveData) {})
    }

    fun editLinkageCondition(entity: LinkageConditionEntity) {
        showLoading(true)
        TSmartApi.TSmartSceneLinkage().editLinkageCondition(TSmartApi.TSmartFamily().currentFamily.id, entity.id, 1,
            entity.compareType, entity.inputIndex, entity.inputValue, entity.indexInfo ?: "", object : HttpUICallback<JsonObject>(editLinkageConditionLiveData) {
                override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                    super.onFailure(task, code, msg)
                    // 200304: the condition no longer exists, so the screen closes.
                    if (code == 200304) {
                        deletedLiveData.postValue(true)
                    }
                }
            })
    }

    /**
     * Types not listed come back as the same string. BYTE, SHORT and INT are parsed into the next
     * wider type (Short, Int, Long), while the SIGNED_ kinds keep their own width, so "200" as
     * BYTE gives the Short 200.
     */
    private fun getTBAttributeValue(type: DataTypeEnum, v: String): Any {
        return when (type) {
            DataTypeEnum.BOOL -> v == "1" || v.toBoolean() // the slider gives 0/1
            // With Locale.ROOT the decimal point is '.' on every device. Parsing stops at the
            // first non-numeric character ("12ab" gives 12) and throws ParseException when the
            // text does not start with a number.
            DataTypeEnum.BYTE -> NumberFormat.getNumberInstance(Locale.ROOT).parse(v).toShort()
            DataTypeEnum.SIGNED_BYTE -> NumberFormat.getNumberInstance(Locale.ROOT).parse(v).toByte()
            DataTypeEnum.SHORT -> NumberFormat.getNumberInstance(Locale.ROOT).parse(v).toInt()
            DataTypeEnum.SIGNED_SHORT -> NumberFormat.getNumberInstance(Locale.ROOT).parse(v).toShort()
            DataTypeEnum.INT -> NumberFormat.getNumberInstance(Locale.ROOT).parse(v).toLong()
            DataTypeEnum.SIGNED_INT -> NumberFormat.getNumberInstance(Locale.ROOT).parse(v).toInt()
            DataTypeEnum.FLOAT -> NumberFormat.getNumberInstance(Locale.ROOT).parse(v).toFloat()
            else -> v
        }
    }
}
