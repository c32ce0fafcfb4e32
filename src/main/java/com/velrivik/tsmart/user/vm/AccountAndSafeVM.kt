/*
 * Sends an unbind request to the cloud and reports the result through LiveData. unbindThirdAccount
 * turns loading on, then hands unbindResult to HttpUICallback. The only override shown handles
 * failure: it turns loading off and shows the cloud's error text for the code and message. Success
 * is left to HttpUICallback's own handling of the LiveData it was given.
 */
package com.velrivik.tsmart.user.vm

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.CloudErrorDes
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * Account and security: unbinds a third-party account (1 QQ, 2 WeChat) from the logged-in user.
 */
class AccountAndSafeVM : BaseViewModel() {
    /** Emits once the cloud has unbound the account. */
    val unbindResult = MutableLiveData<Any>()

    fun unbindThirdAccount(type: Int) {
        showLoading(true)
        TSmartApi.TSmartUser()?.unbindThirdPartyAccount(type, object : HttpUICallback<Any>(unbindResult) {
            override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                // A failure only shows the cloud's message; unbindResult stays silent so the
                // screen does not report success.
                showLoading(false)
                CloudErrorDes.showErrorDes(code, msg)
            }
        })
    }
}
