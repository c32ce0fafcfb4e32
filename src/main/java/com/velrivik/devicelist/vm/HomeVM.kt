/*
 * Adds the room list of one family to the family state inherited from DeviceListVM, and publishes
 * it through familyRoomListLiveData for HomeActivity.
 */
package com.velrivik.devicelist.vm

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * The home screen's model: DeviceListVM's families plus the rooms of the current family, one
 * device page each.
 */
class HomeVM : DeviceListVM() {
    val familyRoomListLiveData = MutableLiveData<List<FamilyRoomEntity>>()

    fun getFamilyRoomList(familyId: String) {
        // On failure the LiveData gets an empty list rather than nothing. HomeActivity's observer
        // skips only null, so the pages are still built.
        TSmartApi.TSmartFamily().getFamilyRoomList(familyId, object : HttpUICallback<List<FamilyRoomEntity>>(familyRoomListLiveData) {
            override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                super.onFailure(task, code, msg)
                // Without rooms the home still shows the whole family and its scenes.
                familyRoomListLiveData.postValue(emptyList())
            }
        })
    }
}
