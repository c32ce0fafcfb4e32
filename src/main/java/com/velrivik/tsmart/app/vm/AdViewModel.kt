/*
 * Fetches the same protocol list into one of two LiveData, chosen by which call the screen makes.
 */
package com.velrivik.tsmart.app.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.ProtocolDetailEntity
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * Splash VM: loads the cloud's protocol list when the consent popup asks for the user agreement
 * or the privacy policy. Both get the whole list; the screen picks its entry by type.
 */
class AdViewModel : BaseViewModel() {
    private val userProtocolData = MutableLiveData<List<ProtocolDetailEntity>>()
    /**
     * The two LiveData are kept separate so each request reaches only its own observer, even
     * though the data is the same.
     */
    private val privacyProtocolData = MutableLiveData<List<ProtocolDetailEntity>>()

    fun getAppUserProtocol(): LiveData<List<ProtocolDetailEntity>> = userProtocolData

    fun getAppPrivacyProtocol(): LiveData<List<ProtocolDetailEntity>> = privacyProtocolData

    fun appUserProtocol() {
        // When TSmartUser() returns null, the call is skipped and the LiveData never posts.
        TSmartApi.TSmartUser()?.getProtocolList(object : HttpUICallback<List<ProtocolDetailEntity>>(userProtocolData) {})
    }

    fun appPrivacyProtocol() {
        TSmartApi.TSmartUser()?.getProtocolList(object : HttpUICallback<List<ProtocolDetailEntity>>(privacyProtocolData) {})
    }
}
