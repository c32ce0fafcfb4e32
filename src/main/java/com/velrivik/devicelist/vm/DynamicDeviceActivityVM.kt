/*
 * Builds a list of a product's data points and keeps their values in step with a TBDevice it
 * observes. init creates a fresh device, starts the HTTP load of the point list, then registers
 * this object as an observer. Each notification copies reported values into the cached list by
 * point index and republishes it through updateDataLiveData. control turns one entity's string
 * value into a typed TBAttribute and hands it to the device. release removes the observer
 * registration.
 */
package com.velrivik.devicelist.vm

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi
import java.text.NumberFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.Observable
import java.util.Observer

class DynamicDeviceActivityVM : BaseViewModel(), Observer {

    /**
     * The same list instance is posted on every update, so observers receive one object that is
     * changed in place rather than a new copy.
     */
    private val mUIList = ArrayList<DataPointEntity>()
    val updateDataLiveData: MutableLiveData<List<DataPointEntity>> = MutableLiveData()
    private lateinit var mTbDevice: TBDevice

    fun init(productId: String?) {
        mTbDevice = TBDevice.newTBDevice()
        mTbDevice.productId = productId
        initUI()
        mTbDevice.addObserver(this)
    }

    private fun initUI() {
        showLoading(true)
        TSmartApi.TSmartDevice()?.appAllPointList(mTbDevice.productId, object : HttpPageUICallback<DataPointEntity>() {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask?, totalData: Int, data: List<DataPointEntity>) {
                showLoading(false)
                // Only points with readType 0 and taskSwitch 1 are shown; all others are dropped
                // before sorting.
                var filterList = data.filter {
                    it.readType == 0 && it.taskSwitch == 1
                }.toMutableList()
                filterList.forEach {
                    // Values are cleared so that a shown value only ever comes from a device
                    // report applied in updateData.
                    it.dataValue = null
                    var dataPointEnums = it.dataPointEnums
                    if (dataPointEnums.size > 1) {
                        // Enum options are put in ascending enumValue order; lists of zero or one
                        // option are left as they are.
                        dataPointEnums.sortBy { pointEnum -> pointEnum.enumValue }
                    }
                }
                // Sorts by sort first, with pointIndex breaking ties, so (sort 1, index 7), (sort
                // 2, index 0), (sort 1, index 5) become index 5, index 7, index 0.
                filterList.sortWith(compareBy<DataPointEntity>({ it.sort }, { it.pointIndex }))
                mUIList.clear()
                mUIList.addAll(filterList)
                updateDataLiveData.postValue(mUIList)
            }
        })
    }

    private fun updateData() {
        // For each reported point, only the first UI entry with the same pointIndex is updated;
        // reports with no matching entry are ignored, and the whole map is applied again on every
        // call.
        for ((_, reported) in mTbDevice.pointDataMap) {

            for (index in mUIList.indices) {
                val entity: DataPointEntity = mUIList[index]
                if (entity.pointIndex == reported.pointIndex) {
                    entity.dataValue = reported.value
                    break
                }
            }
        }
        updateDataLiveData.postValue(mUIList)
    }


    /**
     * The observer argument is ignored; any notification triggers a full re-copy from
     * pointDataMap.
     */
    override fun update(observable: Observable?, arg: Any?) {
        updateData()
    }

    fun control(entity: DataPointEntity) {
        val pointCmdDatas = HashMap<String, TBAttribute>()
        var pointAttribute = entity.pointAttribute
        if (pointAttribute == null) {
            // When pointAttribute is null, the point name becomes the command key.
            pointAttribute = entity.pointName
        }
        val dataType = DataTypeEnum.getDataType(entity.dataType)
        val tbAttribute = TBAttribute.newTBAttribute(
            entity.pointIndex,
            dataType,
            getTBAttributeValue(dataType, entity.dataValue)
        )
        pointCmdDatas.put(pointAttribute, tbAttribute)
        // The map sent to the device always holds exactly one entry, for this entity.
        mTbDevice.notifyDataPointUpdate(pointCmdDatas)
    }

    fun release() {
        // release may run before init; without this check, touching the unset lateinit field would
        // throw.
        if (this::mTbDevice.isInitialized){
            mTbDevice.deleteObserver(this)
        }
    }

    private fun getTBAttributeValue(type: DataTypeEnum, v: String): Any {
        // Numbers are parsed with the root locale (a dot is the decimal mark), whatever the device
        // language. BYTE, SHORT and INT come back one width wider than their SIGNED_ forms, so 200
        // as BYTE is Short 200. BOOL is true only for "true", in any case.
        when (type) {
            // NumberFormat.parse reads only a leading number, so "12ab" gives 12, and text with no
            // leading number throws ParseException; a fraction such as "3.7" parses to a Double
            // and toShort truncates it to 3.
            DataTypeEnum.BYTE -> return NumberFormat.getNumberInstance(Locale.ROOT).parse(v).toShort();
            DataTypeEnum.SIGNED_BYTE -> return NumberFormat.getNumberInstance(Locale.ROOT).parse(v).toByte();
            DataTypeEnum.SHORT -> return NumberFormat.getNumberInstance(Locale.ROOT).parse(v).toInt();
            DataTypeEnum.SIGNED_SHORT -> return NumberFormat.getNumberInstance(Locale.ROOT).parse(v).toShort();
            DataTypeEnum.INT -> return NumberFormat.getNumberInstance(Locale.ROOT).parse(v).toLong();
            DataTypeEnum.SIGNED_INT -> return NumberFormat.getNumberInstance(Locale.ROOT).parse(v).toInt();
            DataTypeEnum.FLOAT -> return NumberFormat.getNumberInstance(Locale.ROOT).parse(v).toFloat();
            DataTypeEnum.BOOL -> return v.toBoolean();
            else -> return v
        }
    }
}
