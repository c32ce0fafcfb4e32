package com.velrivik.lib.rn.react

import com.facebook.react.bridge.Callback
import com.google.gson.JsonElement
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.interfaces.HttpFormatCallback

/** Answers JS SCENE_LINKAGE_SCENE_Delete: cb(0, the cloud's answer as JSON) or cb(code, msg). */
class DeleteSceneCallback(private val callback: Callback) : HttpFormatCallback<JsonElement>() {

    override fun onSuccess(task: IHttpBaseTask?, result: JsonElement?) {
        callback.invoke(0, result?.toString())
    }

    override fun onFailure(task: IHttpBaseTask?, errorCode: Int, msg: String?) {
        callback.invoke(errorCode, msg)
    }
}
