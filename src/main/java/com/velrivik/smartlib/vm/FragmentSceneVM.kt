/*
 * Loads the scene list page by page and runs a scene. Both use the family id fixed by init(), or
 * the current family when init() was not called. Execution answers go to sceneExecuteLiveData.
 */
package com.velrivik.smartlib.vm

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.SceneEntity
import com.velrivik.tsmart.interfaces.TSmartApi

/** 场景列表: the scenes of the family bound by init(), a page at a time. */
class FragmentSceneVM : BaseListViewModel<SceneEntity>() {

    val sceneExecuteLiveData = MutableLiveData<JsonObject>()

    /** When the add-scene screen was last opened (shared by the button and the push path). */
    var lastIntoAddSceneTime = 0L

    val family: FamilyEntity
        get() = TSmartApi.TSmartFamily().currentFamily

    /**
     * Kept from init() so that a later family switch does not change which family these calls use.
     */
    private var familyId: String? = null

    fun init() {
        familyId = family.id
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        TSmartApi.TSmartSceneLinkage().sceneList(familyId ?: family.id, pageIndex, pageSize, object : HttpPageUICallback<SceneEntity>(listData) {
            override fun onSuccess(task: IHttpBaseTask?, totalData: Int, data: MutableList<SceneEntity>) {
                // Set before super.onSuccess so that total is already current when the page
                // reaches listData.
                total = totalData
                super.onSuccess(task, totalData, data)
            }
        })
    }

    fun sceneExecute(scene: SceneEntity) {
        showLoading(true)
        // The scene is run by its id, and the cloud's answer body is posted to
        // sceneExecuteLiveData.
        TSmartApi.TSmartSceneLinkage().sceneExecute(familyId ?: family.id, scene.id, object : HttpUICallback<JsonObject>(sceneExecuteLiveData) {})
    }
}
