/*
 * Bridges the cloud HTTP callback style to React Native's Callback; each outcome invokes the JS
 * callback once.
 */
package com.velrivik.lib.rn.react

import com.facebook.react.bridge.Callback
import com.google.gson.JsonElement
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.interfaces.HttpFormatCallback

/**
 * Answers a JS callback with a cloud call's outcome: cb(0, data as JSON) or cb(code, msg). The
 * subclasses below answer requestDeviceInfo without a device (panel info) and the scene funcs of
 * callNativeFunc.
 */
open class JsAnswerCallback(protected val callback: Callback) : HttpFormatCallback<JsonElement>() {

    override fun onSuccess(task: IHttpBaseTask?, result: JsonElement?) {
        // A null result reaches JS as cb(0, null); otherwise JS gets the JSON element's text.
        callback.invoke(0, result?.toString())
    }

    /**
     * errorCode is passed through unchanged, so JS sees the cloud's own code.
     */
    override fun onFailure(task: IHttpBaseTask?, errorCode: Int, msg: String?) {
        callback.invoke(errorCode, msg)
    }
}

/**
 * These subclasses add nothing; they answer exactly as JsAnswerCallback does.
 */
class RequestPanelInfoCallback(callback: Callback) : JsAnswerCallback(callback)

class CustomSceneListCallback(callback: Callback) : JsAnswerCallback(callback)

class DeleteSceneCallback(callback: Callback) : JsAnswerCallback(callback)

class RecommendSceneListCallback(callback: Callback) : JsAnswerCallback(callback)

class CustomSceneAddOrEditCallback(callback: Callback) : JsAnswerCallback(callback)
