/*
 * Backs a screen that lets the user choose values for a device's data points and save them as a
 * scene action, a linkage action or a linkage condition. Call init first: it stores the device and
 * id that deviceDataGetAllPoint and the add methods read. deviceDataGetAllPoint loads the point
 * list and posts it for the form. getActionData or getConditionData then turns the filled points
 * into the payload that the add and edit methods send. When an existing entry is edited, filling
 * first copies its saved command back into the points. Each request shows loading, and its result
 * reaches one of the LiveData fields through HttpUICallback.
 */
package com.velrivik.smartlib.vm

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.tsmart.cloud.entity.DataPointDetailEntity
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.LinkageActionEntity
import com.velrivik.tsmart.cloud.entity.SceneActionEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi

import java.text.NumberFormat
import java.util.Locale

class SelectDeviceActionActivityVM : BaseViewModel() {
    /**
     * Set only by init. Left null if init was never called or the lookup found nothing, and
     * deviceDataGetAllPoint then does nothing.
     */
    private var mTBDevice: TBDevice? = null
    /**
     * Also set by init. Sent as the device id when points are loaded and when scene actions,
     * linkage actions and linkage conditions are added.
     */
    var deviceId: String? = null
    val deviceDataPointDetailLiveData = MutableLiveData<DataPointDetailEntity>()

    val addSceneActionLiveData = MutableLiveData<String>()
    val editSceneActionLiveData = MutableLiveData<JsonObject>()
    val addLinkageActionLiveData = MutableLiveData<String>()
    val editLinkageActionLiveData = MutableLiveData<JsonObject>()
    val addLinkageConditionLiveData = MutableLiveData<String>()
    val editLinkageConditionLiveData = MutableLiveData<JsonObject>()
    /**
     * Posted as true only by the three edit calls, and only when they fail with code 200304.
     */
    val deletedLiveData = MutableLiveData<Boolean>()

    fun init(deviceId: String) {
        mTBDevice = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
        this.deviceId = deviceId
    }

    fun getFamily(): FamilyEntity {
        return TSmartApi.TSmartFamily().currentFamily
    }

    /**
     * A type of 3 asks the server with 0 and any other type asks with 1. If there is no device, it
     * returns before loading is shown.
     */
    fun deviceDataGetAllPoint(type: Int) {
        if (mTBDevice == null) {
            return
        }
        showLoading(true)
        // For this product the device info carries custom names for its lines
        if (mTBDevice?.productId == "2066d0de7778401a9e6d011c16d1a0c4") {
            // For this product the device info is fetched before the points. If that call fails,
            // only the loading indicator is cleared, and deviceDataPointDetailLiveData gets
            // nothing.
            TSmartApi.TSmartDevice()?.getDeviceInfo_210(
                deviceId,
                object : HttpFormatCallback<TBDevice>() {
                    override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                        showLoading(false)
                    }

                    override fun onSuccess(task: IHttpBaseTask?, device: TBDevice?) {
                        val pointDataMap = device?.pointDataMap
                        // pointDataMap is captured from the first response, so the custom names
                        // stay available inside this nested callback.
                        TSmartApi.TSmartDevice()?.deviceDataPointDetail224(
                            deviceId,
                            if (type == 3) 0 else 1,
                            object :
                                HttpUICallback<DataPointDetailEntity>(deviceDataPointDetailLiveData) {
                                override fun onSuccess(
                                    iHttpBaseTask: IHttpBaseTask,
                                    t: DataPointDetailEntity
                                ) {
                                    t.pointMap?.let {
                                        for (item in it) {
                                            if (pointDataMap != null) {
                                                // The Line1 and Line2 points take their display
                                                // prefix (pointAttribute) from the device's Name1
                                                // and Name2 values. If a name is missing, the
                                                // server's own pointAttribute is kept.
                                                if (item.value.pointName == "Line1") {
                                                    val tbAttributeRec = pointDataMap["Name1"]
                                                    if (tbAttributeRec != null) {
                                                        item.value.pointAttribute =
                                                            tbAttributeRec.value
                                                    }
                                                } else if (item.value.pointName == "Line2") {
                                                    val tbAttributeRec = pointDataMap["Name2"]
                                                    if (tbAttributeRec != null) {
                                                        item.value.pointAttribute =
                                                            tbAttributeRec.value
                                                    }
                                                }
                                            }
                                            // This repeats the per-point preparation in
                                            // deviceDataPointDetail; a change to one should be
                                            // made to the other too.
                                            item.value.dataPointEnums =
                                                t.dataPointEnums.filter { e -> e.pointIdx == item.value.pointIndex }
                                            if (item.value.dataPointEnums.size > 1) {
                                                item.value.dataPointEnums.sortBy { enum -> enum.sort }
                                            }
                                            item.value.dataValue = null
                                        }
                                    } ?: run {
                                        t.pointMap = hashMapOf()
                                    }
                                    super.onSuccess(iHttpBaseTask, t)
                                }
                            })
                    }
                })

        } else {
            deviceDataPointDetail(type)
        }
    }

    /**
     * Each point gets only the enum entries whose pointIdx matches its pointIndex, sorted by sort.
     * Its dataValue is cleared, so a fresh form starts with nothing selected. A null pointMap is
     * replaced by an empty map before the result is passed on.
     */
    private fun deviceDataPointDetail(type: Int) {
        TSmartApi.TSmartDevice()?.deviceDataPointDetail224(
            deviceId,
            if (type == 3) 0 else 1,
            object : HttpUICallback<DataPointDetailEntity>(deviceDataPointDetailLiveData) {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: DataPointDetailEntity) {
                    t.pointMap?.let {
                        for (item in it) {
                            item.value.dataPointEnums =
                                t.dataPointEnums.filter { e -> e.pointIdx == item.value.pointIndex }
                            if (item.value.dataPointEnums.size > 1) {
                                item.value.dataPointEnums.sortBy { enum -> enum.sort }
                            }
                            item.value.dataValue = null
                        }
                    } ?: run {
                        t.pointMap = hashMapOf()
                    }
                    super.onSuccess(iHttpBaseTask, t)
                }
            })
    }

    /**
     * Builds a JSON array with one TBAttribute for each point that has a value; points with an
     * empty value are skipped, and an empty list gives "[]". The label n is pointAttribute + the
     * matching enum entryName + unit, or for ranged points pointAttribute + dataValue + unit. For
     * example, "Temp", "25" and "°C" give "Temp25°C".
     */
    fun getActionData(list: ArrayList<DataPointEntity>): String {
        val attributes = ArrayList<TBAttribute>()
        for (point in list) {
            if (!TextUtils.isEmpty(point.dataValue)) {
                val tbAttribute = TBAttribute.newTBAttribute(
                    point.pointIndex,
                    DataTypeEnum.getDataType(point.dataType),
                    getTBAttributeValue(DataTypeEnum.getDataType(point.dataType), point.dataValue)
                )
                if (point.dataPointEnums.isNotEmpty()) {
                    // The loop does not stop at the first match, so if several entries share a
                    // value the last one names the label. If none match, n stays unset.
                    for (enum in point.dataPointEnums) {
                        if (enum.entryValue == point.dataValue) {
                            tbAttribute.n =
                                point.pointAttribute + enum.entryName + (point.unit ?: "")
                        }
                    }
                } else {
                    // For a point with no enum entries, a label is set only when it has a real
                    // range (maxValue above minValue).
                    if (point.maxValue > point.minValue) {
                        tbAttribute.n =
                            point.pointAttribute + point.dataValue + (point.unit ?: "")
                    }
                }
                attributes.add(tbAttribute)
            }
        }
        return Gson().toJson(attributes).trim()
    }

    /**
     * Returns one attribute, not a list. If several points have values, the last one in list order
     * wins, and the result is null when none has a value. Unlike getActionData, a real range is
     * checked before the enum entries.
     */
    fun getConditionData(list: ArrayList<DataPointEntity>): TBAttribute? {
        var tbAttribute: TBAttribute? = null
        for (point in list) {
            if (!TextUtils.isEmpty(point.dataValue)) {
                tbAttribute = TBAttribute.newTBAttribute(
                    point.pointIndex,
                    DataTypeEnum.getDataType(point.dataType),
                    getTBAttributeValue(DataTypeEnum.getDataType(point.dataType), point.dataValue)
                )
                if (point.maxValue > point.minValue) {
                    tbAttribute.n = point.pointAttribute + point.dataValue + (point.unit ?: "")
                } else {
                    if (point.dataPointEnums.isNotEmpty()) {
                        for (enum in point.dataPointEnums) {
                            if (enum.entryValue == point.dataValue) {
                                tbAttribute.n =
                                    point.pointAttribute + enum.entryName + (point.unit ?: "")
                            }
                        }
                    }
                }
            }
        }
        return tbAttribute
    }

    /**
     * True as soon as any point has a non-empty value.
     */
    fun checkActionData(list: ArrayList<DataPointEntity>): Boolean {
        for (point in list) {
            if (!TextUtils.isEmpty(point.dataValue)) {
                return true
            }
        }
        return false
    }

    /**
     * Puts a saved command back into the form. It parses the command's JSON list and gives each
     * point with a matching pointIndex the value written in its own type. An empty command changes
     * nothing, and the map keys are not used.
     */
    fun filling(
        entity: SceneActionEntity,
        map: Map<String, DataPointEntity>
    ) {
        if (!TextUtils.isEmpty(entity.command)) {
            val attributes: List<TBAttribute> = Gson().fromJson(
                entity.command,
                object : TypeToken<List<TBAttribute>>() {}.type
            )
            for (attribute in attributes) {
                for ((key, value) in map) {
                    if (value.pointIndex == attribute.i) {
                        // Converting through the type and back to text normalises the stored
                        // value. For a BYTE value "200.0", the root-locale parse gives 200, then
                        // Short 200, so dataValue becomes "200". That matches the plain form
                        // getActionData compares against enum entryValue.
                        value.dataValue = getTBAttributeValue(
                            DataTypeEnum.getDataType(attribute.t),
                            attribute.v.toString()
                        ).toString()
                    }
                }
            }
        }
    }

    /**
     * Does the same as the SceneActionEntity overload, but for a linkage action's command.
     */
    fun filling(
        entity: LinkageActionEntity,
        map: Map<String, DataPointEntity>
    ) {
        if (!TextUtils.isEmpty(entity.command)) {
            val attributes: List<TBAttribute> = Gson().fromJson(
                entity.command,
                object : TypeToken<List<TBAttribute>>() {}.type
            )
            for (attribute in attributes) {
                for ((key, value) in map) {
                    if (value.pointIndex == attribute.i) {
                        value.dataValue = getTBAttributeValue(
                            DataTypeEnum.getDataType(attribute.t),
                            attribute.v.toString()
                        ).toString()
                    }
                }
            }
        }
    }

    /**
     * An empty command returns before loading is shown, so no request is made. The family comes
     * from getFamily at call time, and the device from init.
     */
    fun addSceneAction(
        command: String
    ) {
        if (TextUtils.isEmpty(command)) {
            return
        }
        showLoading(true)
        TSmartApi.TSmartSceneLinkage()?.addSceneAction(
            getFamily().id,
            deviceId,
            command,
            null,
            object : HttpUICallback<String>(addSceneActionLiveData) {})
    }

    /**
     * Edits by the action id, so deviceId is not sent here.
     */
    fun editSceneAction(
        id: String,
        command: String
    ) {
        if (TextUtils.isEmpty(command)) {
            return
        }
        showLoading(true)
        TSmartApi.TSmartSceneLinkage()?.editSceneAction(
            getFamily().id,
            id,
            command,
            null,
            object : HttpUICallback<JsonObject>(editSceneActionLiveData) {
                override fun onFailure(
                    iHttpBaseTask: IHttpBaseTask?,
                    code: Int,
                    msg: String
                ) {
                    super.onFailure(iHttpBaseTask, code, msg)
                    // Code 200304 also sets deletedLiveData, after the normal failure handling.
                    if (code == 200304) {
                        deletedLiveData.postValue(true)
                    }
                }
            })
    }

    /**
     * The fixed 0 is passed in the same position editLinkageAction uses, and the two null
     * arguments are left empty.
     */
    fun addLinkageAction(
        command: String
    ) {
        if (TextUtils.isEmpty(command)) {
            return
        }
        showLoading(true)
        TSmartApi.TSmartSceneLinkage()?.addLinkageAction(
            getFamily().id,
            0,
            deviceId,
            command,
            null,
            null,
            object : HttpUICallback<String>(addLinkageActionLiveData) {})
    }

    /**
     * Identifies the action by actionId; the rest of the arguments match addLinkageAction.
     */
    fun editLinkageAction(
        actionId: String,
        command: String
    ) {
        if (TextUtils.isEmpty(command)) {
            return
        }
        showLoading(true)
        TSmartApi.TSmartSceneLinkage()?.editLinkageAction(
            getFamily().id,
            0,
            actionId,
            command,
            null,
            null,
            object : HttpUICallback<JsonObject>(editLinkageActionLiveData) {
                override fun onFailure(
                    iHttpBaseTask: IHttpBaseTask?,
                    code: Int,
                    msg: String
                ) {
                    super.onFailure(iHttpBaseTask, code, msg)
                    // Code 200304 also sets deletedLiveData, after the normal failure handling.
                    if (code == 200304) {
                        deletedLiveData.postValue(true)
                    }
                }
            })
    }

    /**
     * Unlike the action methods, the inputs are not checked, so a request is always sent. deviceId
     * goes as set by init.
     */
    fun addLinkageCondition(compareType: Int, inputIndex: Int, inputValue: String, indexInfo: String) {
        showLoading(true)
        TSmartApi.TSmartSceneLinkage()?.addLinkageCondition(
            getFamily().id,
            deviceId,
            0,
            compareType,
            inputIndex,
            inputValue,
            indexInfo,
            object : HttpUICallback<String>(addLinkageConditionLiveData){})
    }

    /**
     * Sends the same fields as addLinkageCondition, keyed by conditionId instead of the device. On
     * code 200304 it also posts deletedLiveData, as the other edit calls do.
     */
    fun editLinkageCondition(conditionId: String, compareType: Int, inputIndex: Int, inputValue: String, indexInfo: String) {
        showLoading(true)
        TSmartApi.TSmartSceneLinkage()?.editLinkageCondition(
            getFamily().id,
            conditionId,
            0,
            compareType,
            inputIndex,
            inputValue,
            indexInfo,
            object : HttpUICallback<JsonObject>(editLinkageConditionLiveData){
                override fun onFailure(
                    iHttpBaseTask: IHttpBaseTask?,
                    code: Int,
                    msg: String
                ) {
                    super.onFailure(iHttpBaseTask, code, msg)
                    // Code 200304 also sets deletedLiveData, after the normal failure handling.
                    if (code == 200304) {
                        deletedLiveData.postValue(true)
                    }
                }
            })
    }

    /**
     * Unsigned types are widened one size so their full range fits: BYTE gives a Short (for
     * example "200" becomes 200), SHORT gives an Int and INT gives a Long. Signed types keep their
     * own width. Values are stored as Gson and Kotlin write them ("1.0", "1.5"), so they are parsed
     * with the root locale's number format, whatever the device language.
     */
    private fun getTBAttributeValue(type: DataTypeEnum, v: String) : Any {
        return when(type) {
            DataTypeEnum.BOOL -> {
                // Kotlin's toBoolean gives true only for "true", in any case; any other text gives
                // false.
                v.toBoolean()
            }
            DataTypeEnum.BYTE -> {
                // NumberFormat.parse reads the longest number at the start of the text, so "12abc"
                // becomes 12. Text with no leading number throws ParseException, which is not
                // caught here. Values too large for the target type wrap when narrowed, because
                // Number's toShort, toInt and toByte keep only the low bits.
                NumberFormat.getNumberInstance(Locale.ROOT).parse(v).toShort()
            }
            DataTypeEnum.SIGNED_BYTE -> {
                NumberFormat.getNumberInstance(Locale.ROOT).parse(v).toByte()
            }
            DataTypeEnum.SHORT -> {
                NumberFormat.getNumberInstance(Locale.ROOT).parse(v).toInt()
            }
            DataTypeEnum.SIGNED_SHORT -> {
                NumberFormat.getNumberInstance(Locale.ROOT).parse(v).toShort()
            }
            DataTypeEnum.INT -> {
                NumberFormat.getNumberInstance(Locale.ROOT).parse(v).toLong()
            }
            DataTypeEnum.SIGNED_INT -> {
                NumberFormat.getNumberInstance(Locale.ROOT).parse(v).toInt()
            }
            DataTypeEnum.FLOAT -> {
                NumberFormat.getNumberInstance(Locale.ROOT).parse(v).toFloat()
            }
            else -> {
                // Any other type is kept as the original text, unparsed.
                v
            }
        }
    }
}
