/*
 * Answers a JS token request once the login call completes.
 */
package com.velrivik.lib.rn.react

import com.facebook.react.bridge.Callback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi

/** JS requestToken(force): after the new login, cb(0, token) or cb(code, msg). */
class RequestTokenCallback(private val callback: Callback) : HttpFormatCallback<TBUser>() {

    override fun onSuccess(task: IHttpBaseTask?, result: TBUser?) {
        // The login result is ignored; the token comes from the current user, or is empty text if
        // there is none.
        callback.invoke(0, TSmartApi.TSmartUser()?.token ?: "")
    }

    override fun onFailure(task: IHttpBaseTask?, errorCode: Int, msg: String?) {
        callback.invoke(errorCode, msg)
    }
}
