/*
 * Sends the invite id from a scanned share code to the TV login call or the family join call and
 * reports the outcome through LiveData. Each call shows the loading state first. Successes and
 * failures go to separate LiveData so the screen can react to each, and join failures are further
 * split into a known code or a message.
 */
package com.velrivik.devicelist.vm.scan

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * Acts on a scanned share QR code: logs this account in on a TV, or joins the inviting family.
 */
class ScanSuccessViewModel : BaseViewModel() {
    val loginTvResultLiveData = MutableLiveData<JsonObject>()
    /**
     * Carries the failure code of a TV login.
     */
    val loginTvFailLiveData = MutableLiveData<Int>()
    val joinFamilyResultLiveData = MutableLiveData<JsonObject>()
    val joinFamilyFailLiveData = MutableLiveData<Int>()
    /**
     * Carries the failure text for join codes outside the known set. A null message arrives as an
     * empty string.
     */
    val joinFamilyFailMessageLiveData = MutableLiveData<String>()

    fun scanLoginTV(inviteId: String?) {
        showLoading(true)
        // The screen reads any login result as a success, so only a success is posted to it.
        TSmartApi.TSmartUser().scanLoginTV(inviteId, object : HttpUICallback<JsonObject>() {
            override fun onSuccess(task: IHttpBaseTask, t: JsonObject) {
                super.onSuccess(task, t)
                loginTvResultLiveData.postValue(t)
            }

            override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                super.onFailure(task, code, msg)
                // Only the code reaches the screen; the message is not posted.
                loginTvFailLiveData.postValue(code)
            }
        })
    }

    fun scanJoinFamily(inviteId: String?) {
        showLoading(true)
        // joinFamilyResultLiveData is handed to the callback, and only the failure path is
        // overridden here.
        TSmartApi.TSmartFamily().familyQrCodeMemberAdd(inviteId, object : HttpUICallback<JsonObject>(joinFamilyResultLiveData) {
            override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                super.onFailure(task, code, msg)
                // Codes the fail screen knows get their own text; any other failure shows the message.
                if (code == 200140 || code == 200143 || code == 200146) {
                    joinFamilyFailLiveData.postValue(code)
                } else {
                    joinFamilyFailMessageLiveData.postValue(msg ?: "")
                }
            }
        })
    }
}
