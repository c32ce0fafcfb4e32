package com.velrivik.lib.rn.react

import com.facebook.react.bridge.Callback
import com.google.gson.JsonElement
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * The device's panel info has arrived: fetches the device itself, and JS gets both through
 * RequestDeviceInfoSuccessCallback. A failure answers cb(code, msg).
 */
class RequestDeviceInfoCallback(
    private val rnNetworkModule: RNNetworkModule, private val deviceId: String?, private val callback: Callback
) : HttpFormatCallback<JsonElement>() {

    override fun onSuccess(task: IHttpBaseTask?, result: JsonElement?) {
        TSmartApi.TSmartDevice()?.getDeviceInfo_210(
            deviceId, RequestDeviceInfoSuccessCallback(rnNetworkModule, callback, result?.toString() ?: "")
        )
    }

    override fun onFailure(task: IHttpBaseTask?, errorCode: Int, msg: String?) {
        callback.invoke(errorCode, msg)
    }
}
