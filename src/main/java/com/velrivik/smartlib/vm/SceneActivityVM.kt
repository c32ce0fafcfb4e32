/*
 * Loads one scene of the current family into sceneDetailLiveData, and saves a scene by adding or
 * editing it. Both save paths serialize the action list to JSON and post true to saveLiveData once
 * the cloud accepts it.
 */
package com.velrivik.smartlib.vm

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.smartlib.R
import com.velrivik.tsmart.cloud.entity.SceneActionEntity
import com.velrivik.tsmart.cloud.entity.SceneEntity
import com.velrivik.tsmart.interfaces.TSmartApi

/** Add or edit a scene: its name and its actions (kept in the scene as a JSON list). */
class SceneActivityVM : BaseViewModel() {

    val sceneDetailLiveData = MutableLiveData<SceneEntity>()

    /** Posted once the scene is saved. */
    val saveLiveData = MutableLiveData<Boolean>()

    fun sceneDetail(sceneId: String) {
        showLoading(true)
        TSmartApi.TSmartSceneLinkage().sceneDetail(TSmartApi.TSmartFamily().currentFamily.id, sceneId, object : HttpUICallback<SceneEntity>(sceneDetailLiveData) {})
    }

    /** Adds the scene when sceneId is null, otherwise edits it. */
    fun saveScene(sceneId: String?, sceneName: String, actions: List<SceneActionEntity>) {
        // A blank name stops here with a toast, before any loading is shown or any request is
        // made.
        if (sceneName.isBlank()) {
            showToast(R.string.smart_scene_name_empty)
            return
        }
        showLoading(true)
        val familyId = TSmartApi.TSmartFamily().currentFamily.id
        // An empty list is sent as "[]". This is the same list format SceneActivity parses from a
        // loaded scene's actions.
        val json = Gson().toJson(actions)
        if (sceneId == null) {
            // The add and edit answers differ in type, String against JsonObject, but both end the
            // same way.
            TSmartApi.TSmartSceneLinkage().addScene(familyId, sceneName, json, object : HttpUICallback<String>() {
                override fun onSuccess(task: IHttpBaseTask?, t: String?) {
                    super.onSuccess(task, t)
                    // postValue delivers to the observer on the main thread, whatever thread runs
                    // this callback.
                    saveLiveData.postValue(true)
                }
            })
        } else {
            TSmartApi.TSmartSceneLinkage().editScene(familyId, sceneId, sceneName, json, object : HttpUICallback<JsonObject>() {
                override fun onSuccess(task: IHttpBaseTask?, t: JsonObject?) {
                    super.onSuccess(task, t)
                    saveLiveData.postValue(true)
                }
            })
        }
    }
}
