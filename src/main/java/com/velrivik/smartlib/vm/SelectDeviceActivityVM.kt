/*
 * Loads the current family's rooms into getFamilyRoomListLiveData, and posts true to
 * notNetWorkLiveData instead when the request fails.
 */
package com.velrivik.smartlib.vm

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.interfaces.TSmartApi

/** 设备选择器: the rooms of the current family, one picker tab each. */
class SelectDeviceActivityVM : BaseViewModel() {

    val getFamilyRoomListLiveData = MutableLiveData<List<FamilyRoomEntity>>()

    /** Posted when the rooms cannot be loaded, so the screen offers a retry. */
    val notNetWorkLiveData = MutableLiveData<Boolean>()

    fun getFamilyRoomList() {
        showLoading(true)
        val familyId = TSmartApi.TSmartFamily().currentFamily.id
        TSmartApi.TSmartFamily().getFamilyRoomList(familyId, object : HttpUICallback<List<FamilyRoomEntity>>(getFamilyRoomListLiveData) {
            // Overriding without calling super skips the base failure handling, so loading is
            // turned off here by hand.
            override fun onFailure(task: IHttpBaseTask?, errorCode: Int, msg: String?) {
                showLoading(false)
                // Posted for every failure code, not only for network errors.
                notNetWorkLiveData.postValue(true)
            }
        })
    }
}
