/*
 * Sends the user's answer to a family invitation and reports completion through
 * familyInviteAccept.
 */
package com.velrivik.messagecenter.vm

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * Push transit VM: answers a family invitation (type 1 accept, 2 refuse).
 */
class MessageTransferActivityVM : BaseViewModel() {
    /** Emits when the cloud has taken the answer. */
    val familyInviteAccept = MutableLiveData<Any>()

    fun familyInviteAccept(id: String?, type: Int) {
        showLoading(true)
        // HttpUICallback is given the LiveData, which receives the cloud's result.
        TSmartApi.TSmartFamily().familyInviteAccept(id, type, object : HttpUICallback<Any>(familyInviteAccept) {})
    }
}
