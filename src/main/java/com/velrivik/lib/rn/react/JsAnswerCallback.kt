package com.velrivik.lib.rn.react

import com.facebook.react.bridge.Callback
import com.google.gson.JsonElement
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.interfaces.HttpFormatCallback

/** Answers a JS callback with a cloud call's outcome: cb(0, data as JSON) or cb(code, msg). */
open class JsAnswerCallback(protected val callback: Callback) : HttpFormatCallback<JsonElement>() {

    override fun onSuccess(task: IHttpBaseTask?, result: JsonElement?) {
        callback.invoke(0, result?.toString())
    }

    override fun onFailure(task: IHttpBaseTask?, errorCode: Int, msg: String?) {
        callback.invoke(errorCode, msg)
    }
}

/** JS requestDeviceInfo without a device: the product's panel info. */
class RequestPanelInfoCallback(callback: Callback) : JsAnswerCallback(callback)

/** JS SCENE_LINKAGE_CUSTOM_SCENE_LIST: the device's custom scenes. */
class CustomSceneListCallback(callback: Callback) : JsAnswerCallback(callback)

/** JS SCENE_LINKAGE_SCENE_Delete. */
class DeleteSceneCallback(callback: Callback) : JsAnswerCallback(callback)

/** JS SCENE_LINKAGE_RECOMMEND_SCENE_LIST: the recommended scenes. */
class RecommendSceneListCallback(callback: Callback) : JsAnswerCallback(callback)

/** JS SCENE_LINKAGE_CUSTOM_SCENE_ADD_EDIT: the saved custom scene. */
class CustomSceneAddOrEditCallback(callback: Callback) : JsAnswerCallback(callback)
