/*
 * Loads the devices of one room, or of the whole current family when the room id is null or empty,
 * into the inherited listData. init stores the room, posts the cached devices for that room and
 * registers for mesh online-status callbacks; release undoes the registration. Each cloud page
 * that succeeds for the whole family is saved to the local cache under the user and family ids. A
 * failed load falls back to that cache with the same room filter. Mesh status lists are passed on
 * through their own LiveData.
 */
package com.velrivik.smartlib.vm

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.base.utils.CloudErrorDes
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.AppSigMesh
import com.velrivik.tsmart.cloud.db.DaoManager
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.cloud.entity.cache.DeviceListCache
import com.velrivik.tsmart.cloud.entity.cache.DeviceListCacheDao
import com.velrivik.tsmart.interfaces.MeshOnlineStatusListener
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.mesh.NodeInfo

/**
 * 介绍：房间设备
 */
class FragmentRoomDeviceVM : BaseListViewModel<TBDevice>(), MeshOnlineStatusListener {

    /**
     * Gets each non-null node list from onlineMeshStatusChange, posted so observers receive it on
     * the main thread.
     */
    val onlineMeshStatusChangeLiveData: MutableLiveData<List<NodeInfo>> = MutableLiveData()

    /** 房间信息 */
    private var mFamilyRoomEntity: FamilyRoomEntity? = null

    /**
     * Call this before loadListData, since the stored room decides both the request filter and the
     * cache filter.
     */
    fun init(room: FamilyRoomEntity?) {
        mFamilyRoomEntity = room
        getDeviceListCache(TSmartApi.TSmartUser().loginUser().getUserId(), getFamily().id)
        AppSigMesh.instance().registerOnlineStatusListener(this)
    }

    fun getFamily(): FamilyEntity = TSmartApi.TSmartFamily().getCurrentFamily()

    /** 获取缓存 */
    private fun getDeviceListCache(userId: String,familyId: String){
        // Only the first matching row is read; if there are none, listData is left unchanged.
        val list: MutableList<DeviceListCache>? = DaoManager.getInstance().daoSession.deviceListCacheDao.queryBuilder()
            .where(
                DeviceListCacheDao.Properties.UserId.eq(userId),
                DeviceListCacheDao.Properties.FamilyId.eq(familyId)
            ).list()
        if(list != null && list.isNotEmpty()){
            val devices: MutableList<TBDevice> = list[0].list
            val roomDevices = mutableListOf<TBDevice>()
            for (item in devices) {
               // With room id "r1" only devices whose getRoomId() is "r1" are kept; with a null or
               // "" room id every device is kept.
               if (item.getRoomId() == mFamilyRoomEntity?.id || mFamilyRoomEntity?.id.isNullOrEmpty()){
                   // 房间设备 或 全屋设备
                   roomDevices.add(item)
               }
            }
            listData.postValue(roomDevices)
        }
    }

    /** 保存缓存 */
    private fun saveDeviceListCache(userId: String,familyId: String,devices: List<TBDevice>){
        val cache = DeviceListCache()
        cache.userId = userId
        cache.familyId = familyId
        cache.list = devices
        DaoManager.getInstance().daoSession.deviceListCacheDao.insertOrReplace(cache)
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        // An empty room id is sent as null, so the cloud returns the devices of the whole family.
        TSmartApi.TSmartDevice()?.getFamilyDeviceList210(
            getFamily().id,
            if(mFamilyRoomEntity?.id.isNullOrEmpty()) null else mFamilyRoomEntity?.id,
            null,
            pageIndex,
            pageSize,
            object : HttpPageUICallback<TBDevice>(listData) {
                override fun onSuccess(
                    iHttpBaseTask: IHttpBaseTask?,
                    totalData: Int,
                    data: MutableList<TBDevice>
                ) {
                    // Only whole-family results are saved, so the cache always holds the
                    // unfiltered list that both readers then filter by room.
                    if (mFamilyRoomEntity?.id.isNullOrEmpty()){
                        // as 全屋设备 缓存
                        saveDeviceListCache(TSmartApi.TSmartUser().loginUser().getUserId(),getFamily().id,data)
                    }
                    // total is set before super.onSuccess hands the page to listData.
                    total = totalData
                    super.onSuccess(iHttpBaseTask, totalData, data)
                }

                override fun onFailure(
                    iHttpBaseTask: IHttpBaseTask?,
                    errorCode: Int,
                    message: String
                ) {
                    // After the error is shown, the cached list stands in for the failed page,
                    // filtered the same way as in getDeviceListCache.
                    CloudErrorDes.showErrorDes(errorCode, message)
                    // 加载缓存
                    val devices: MutableList<DeviceListCache>? = DaoManager.getInstance().daoSession.deviceListCacheDao.queryBuilder().where(
                        DeviceListCacheDao.Properties.UserId.eq(TSmartApi.TSmartUser().loginUser().getUserId()),
                        DeviceListCacheDao.Properties.FamilyId.eq(getFamily().id),

                        ).list();
                    if(devices != null && devices.isNotEmpty()){
                        val list = devices[0].list
                        val roomDevices = mutableListOf<TBDevice>()
                        for (item in list) {
                            if (item.getRoomId() == mFamilyRoomEntity?.id || mFamilyRoomEntity?.id.isNullOrEmpty()){
                                // 房间设备 或 全屋设备
                                roomDevices.add(item)
                            }
                        }
                        listData.postValue(roomDevices)
                    }

                }
            }
        )
    }

    /**
     * Pairs with the registration in init; without it the AppSigMesh instance keeps a reference to
     * this view model.
     */
    fun release() {
        AppSigMesh.instance().unregisterOnlineStatusListener(this)
    }

    override fun onlineMeshStatusChange(status: MutableList<NodeInfo>?) {
        // Null status lists are dropped, so observers never receive null.
        if (status != null){
            onlineMeshStatusChangeLiveData.postValue(status)
        }
    }
}
