/*
 * Handles a device-info HTTP result. On success it copies pointDataMap from the locally known
 * device with the same id onto the fetched device, makes that device the module's current one, and
 * answers JS with 0, the payload and the device as JSON. It then requests mesh attribute values
 * when the device is mesh-online. A null result answers with an empty string, and a failure passes
 * the code and message.
 */
package com.velrivik.lib.rn.react

import com.facebook.react.bridge.Callback
import com.google.gson.Gson
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi

class RequestDeviceInfoSuccessCallback(
    private val rnNetworkModule: RNNetworkModule, private val callback: Callback, private val payLoad: String
) : HttpFormatCallback<TBDevice>() {

    override fun onSuccess(task: IHttpBaseTask?, result: TBDevice?) {
        if (null != result) {
            TSmartApi.TSmartDevice().getDeviceByDeviceId(result.deviceId)?.apply { result.pointDataMap = pointDataMap }
            rnNetworkModule.mTBDevice = result
            callback.invoke(0, payLoad, Gson().toJson(result))
            if (result.isMeshOnline) {
                rnNetworkModule.getMeshDeviceAttribute(result)
            }
        } else {
            callback.invoke(0, payLoad, "")
        }
    }

    override fun onFailure(task: IHttpBaseTask?, errorCode: Int, msg: String?) {
        callback.invoke(errorCode, msg)
    }
}
