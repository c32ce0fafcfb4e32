/*
 * Keeps a TBDevice and mirrors its mute and volume points into LiveData. Values arrive from the
 * local cache, the cloud copy and MQTT attribute reports, and each path ends in postPoints. Writes
 * turn point names into TBAttributes using the device's pointDataMap and go out over MQTT. init
 * registers with AppMqtt, and release must be called to unregister.
 */
package com.velrivik.roomba.device.viewModel

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.lib.mqtt.MqttSendCallback
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.entity.MqttDataRec
import com.velrivik.tsmart.entity.MqttResponse
import com.velrivik.tsmart.interfaces.DeviceAttribueUpdateCallback
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * Robot volume: reads the device's Volume and Mute data points and writes them over MQTT.
 * Point indexes and types come from the device's own point map.
 */
class VolumeAdjustmentAcivityViewModel : BaseViewModel(), DeviceAttribueUpdateCallback {
    val isMute = MutableLiveData<Boolean>()
    val seekVolumeValue = MutableLiveData<Int>()
    /**
     * Null until a cached or cloud device arrives; sends made before then are dropped.
     */
    private var mTBDevice: TBDevice? = null

    fun getmTBDevice(): TBDevice? = mTBDevice

    fun init(deviceId: String?) {
        // The cached device shows at once; the cloud's copy replaces it when it arrives.
        TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)?.let { setDevice(it) }
        TSmartApi.TSmartDevice().getDeviceInfo_210(deviceId, object : HttpUICallback<TBDevice>() {
            override fun onSuccess(task: IHttpBaseTask?, device: TBDevice?) {
                super.onSuccess(task, device)
                device?.let { setDevice(it) }
            }
        })
        AppMqtt.instance().registerDeviceAttributeUpdateCallback(this)
    }

    private fun setDevice(device: TBDevice) {
        mTBDevice = device
        postPoints(device)
    }

    private fun postPoints(device: TBDevice) {
        // postValue works from any thread, so the cloud and MQTT callbacks can call this directly.
        device.pointDataMap[POINT_MUTE]?.let { isMute.postValue(it.asBoolean) }
        device.pointDataMap[POINT_VOLUME]?.let { seekVolumeValue.postValue(it.asUnsignedShort) }
    }

    fun mute(on: Boolean) {
        send(mapOf(POINT_MUTE to on))
    }

    /** With audition the robot also plays a sample sound at the new volume. */
    fun seekVolume(volume: Int, audition: Boolean) {
        // linkedMapOf keeps volume ahead of audition in the order of the sent attributes.
        val values = linkedMapOf<String, Any>(POINT_VOLUME to volume)
        if (audition) {
            values[POINT_AUDITION] = true
        }
        send(values)
    }

    private fun send(values: Map<String, Any>) {
        val device = mTBDevice ?: return
        // Names missing from pointDataMap are skipped: a device without an audition point gets
        // only the volume.
        val attributes = values.mapNotNull { (name, value) ->
            device.pointDataMap[name]?.let { rec ->
                TBAttribute.newTBAttribute().apply {
                    i = rec.pointIndex
                    t = rec.type
                    // v is the raw Boolean or Int; no type conversion happens here.
                    v = value
                }
            }
        }
        // The send result is ignored.
        AppMqtt.instance().sendDataPoint(device, attributes, MqttSendCallback { })
    }

    /** Reports of this device (matched by extAddr, as the device list does) update the points. */
    override fun onDeviceAttributeUpdate(mqttResponse: MqttResponse<List<MqttDataRec>>?) {
        val device = mTBDevice ?: return
        // A null response or data list ends here; records for other devices are filtered out by
        // MAC.
        val records = mqttResponse?.data?.filter { it.mac == device.extAddr } ?: return
        if (records.isNotEmpty()) {
            // All matching records are applied before a single postPoints, so observers see only
            // the final state.
            records.forEach { device.notifyDataPointUpdate(it.command) }
            postPoints(device)
        }
    }

    fun release() {
        AppMqtt.instance().unregisterDeviceAttributeUpdateCallback(this)
    }

    companion object {
        const val POINT_VOLUME = "volume"
        const val POINT_MUTE = "mute"
        const val POINT_AUDITION = "audition"
    }
}
