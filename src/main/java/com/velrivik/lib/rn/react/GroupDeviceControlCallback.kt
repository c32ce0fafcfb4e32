package com.velrivik.lib.rn.react

import com.facebook.react.bridge.Callback
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.utils.MyLogger

/**
 * Answers JS groupDeviceControl: cb(0, the point values sent, as JSON {pointName: value}) or
 * cb(code, msg). The points are logged with the group.
 */
class GroupDeviceControlCallback(
    private val groupId: String, private val cmdMap: HashMap<String, Any>, private val callback: Callback,
    private val beatList: ArrayList<TBAttribute>
) : HttpFormatCallback<JsonElement>() {

    override fun onSuccess(task: IHttpBaseTask?, result: JsonElement?) {
        MyLogger.commLog().i("RN groupDeviceControl:groupId=$groupId;points=${Gson().toJson(beatList)}")
        callback.invoke(0, Gson().toJson(cmdMap))
    }

    override fun onFailure(task: IHttpBaseTask?, errorCode: Int, msg: String?) {
        callback.invoke(errorCode, msg)
    }
}
