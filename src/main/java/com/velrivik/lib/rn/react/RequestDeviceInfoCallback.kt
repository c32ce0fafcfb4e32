/*
 * First step of a two-call chain: the panel info, then the device info, answered to JS together.
 */
package com.velrivik.lib.rn.react

import com.facebook.react.bridge.Callback
import com.google.gson.JsonElement
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.interfaces.TSmartApi

/** The panel info has arrived: fetches the device, and JS gets both (RequestDeviceInfoSuccessCallback). */
class RequestDeviceInfoCallback(
    private val rnNetworkModule: RNNetworkModule, private val deviceId: String?, callback: Callback
) : JsAnswerCallback(callback) {

    override fun onSuccess(task: IHttpBaseTask?, result: JsonElement?) {
        // A null panel result is forwarded as empty text. A failed panel call answers JS through
        // the inherited onFailure.
        TSmartApi.TSmartDevice()?.getDeviceInfo_210(deviceId, RequestDeviceInfoSuccessCallback(rnNetworkModule, callback, result?.toString() ?: ""))
    }
}
