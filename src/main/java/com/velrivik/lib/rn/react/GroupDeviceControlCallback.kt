/*
 * Answers JS once a group control request succeeds; failures fall through to JsAnswerCallback's
 * cb(code, msg).
 */
package com.velrivik.lib.rn.react

import com.facebook.react.bridge.Callback
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.tsmart.utils.MyLogger

/** JS groupDeviceControl: cb(0, the values sent as JSON {pointName: value}); the points are logged. */
class GroupDeviceControlCallback(
    private val groupId: String, private val cmdMap: HashMap<String, Any>, callback: Callback, private val beatList: ArrayList<TBAttribute>
) : JsAnswerCallback(callback) {

    override fun onSuccess(task: IHttpBaseTask?, result: JsonElement?) {
        MyLogger.commLog().i("RN groupDeviceControl:groupId=$groupId;points=${Gson().toJson(beatList)}")
        // The cloud result is ignored: JS gets back the command map it sent, not the cloud's
        // reply.
        callback.invoke(0, Gson().toJson(cmdMap))
    }
}
