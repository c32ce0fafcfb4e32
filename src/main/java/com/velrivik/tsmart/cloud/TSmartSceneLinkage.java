/*
 * Sends scene and linkage requests to the cloud and keeps no state; each method maps its arguments
 * to named parameters and makes one get or post. A scene, action or condition is named by the
 * parameter "id", and familyId goes with almost every call. addScene takes the whole actions text
 * at once, while addSceneAction adds one device action to a scene, or to no scene yet when sceneId
 * is null. Linkage conditions and actions are added one at a time. Each edit call mirrors its add
 * call but names the item by id.
 */
package com.velrivik.tsmart.cloud;

import com.google.gson.JsonObject;
import com.velrivik.base.HttpPageUICallback;
import com.velrivik.tsmart.cloud.entity.SceneEntity;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;

/**
 * Scenes (a list of device actions run together) and linkages (conditions that trigger actions).
 * command/actions are JSON texts: a list of points [{i,t,v,n}] / a list of scene actions.
 */
public class TSmartSceneLinkage extends CloudApi {

    /** A page {"total","list"} of the family's scenes. */
    public void sceneList(String familyId, int pageIndex, int pageSize, HttpPageUICallback<SceneEntity> callback) {
        get(HttpUrl.SCENE_LINKAGE_SCENE_LIST, params("familyId", familyId, "pageIndex", pageIndex, "pageSize", pageSize), callback);
    }

    /**
     * The scene id is sent as "id", not "sceneId", together with familyId.
     */
    public void sceneDetail(String familyId, String sceneId, HttpFormatCallback<SceneEntity> callback) {
        get(HttpUrl.SCENE_LINKAGE_SCENE_DETAIL, params("familyId", familyId, "id", sceneId), callback);
    }

    /** Sends every action of the scene to its device. */
    public void sceneExecute(String familyId, String sceneId, HttpFormatCallback<JsonObject> callback) {
        // Only the two ids are sent, so what runs is the scene as stored in the cloud, not any
        // local copy.
        post(HttpUrl.SCENE_LINKAGE_SCENE_EXECUTE, params("familyId", familyId, "id", sceneId), callback);
    }

    /** data = the new scene's id. */
    public void addScene(String familyId, String sceneName, String actions, HttpFormatCallback<String> callback) {
        // actions is a single JSON text holding the whole list of scene actions, sent as one
        // parameter.
        post(HttpUrl.SCENE_LINKAGE_ADD_SCENE, params("familyId", familyId, "sceneName", sceneName, "actions", actions), callback);
    }

    public void editScene(String familyId, String sceneId, String sceneName, String actions, HttpFormatCallback<JsonObject> callback) {
        // Name and actions always go together with the scene's id; this call cannot send one
        // without the other.
        post(HttpUrl.SCENE_LINKAGE_EDIT_SCENE, params("familyId", familyId, "id", sceneId, "sceneName", sceneName,
                "actions", actions), callback);
    }

    public void deleteScene(String familyId, String id, HttpFormatCallback<?> callback) {
        // The scene is named by id plus familyId, as in sceneDetail.
        post(HttpUrl.SCENE_LINKAGE_DELETE_SCENE, params("familyId", familyId, "id", id), callback);
    }

    /** The device's own scenes (custom scenes); deviceId may be null for all of the family. */
    public void customSceneList(String deviceId, String familyId, HttpFormatCallback<?> callback) {
        get(HttpUrl.SCENE_LINKAGE_CUSTOM_SCENE_LIST, params("deviceId", deviceId, "familyId", familyId), callback);
    }

    /** Adds (id null) or edits the custom scene id. */
    public void customSceneAddOrEdit(String id, String familyId, String sceneName, String actions, String deviceId, int type,
                                     String picture, HttpFormatCallback<?> callback) {
        // Adding and editing share one endpoint: a null id means no scene to edit, which makes the
        // request an add. type and picture are sent unchanged.
        post(HttpUrl.SCENE_LINKAGE_CUSTOM_SCENE_ADD_EDIT, params("id", id, "familyId", familyId, "sceneName", sceneName,
                "actions", actions, "deviceId", deviceId, "type", type, "picture", picture), callback);
    }

    /** Recommended scenes for the product / device id. */
    public void recommendSceneList(String id, HttpFormatCallback<?> callback) {
        get(HttpUrl.SCENE_LINKAGE_RECOMMEND_SCENE_LIST, params("id", id), callback);
    }

    /** Adds an action (to sceneId, or a new one not yet in a scene when null); data = the action's id. */
    public void addSceneAction(String familyId, String deviceId, String command, String sceneId, HttpFormatCallback<String> callback) {
        // command is the JSON text of one action's points. The returned action id is what
        // editSceneAction later takes as id.
        post(HttpUrl.SCENE_LINKAGE_ADD_SCENE_ACTION, params("familyId", familyId, "deviceId", deviceId, "command", command,
                "sceneId", sceneId), callback);
    }

    public void editSceneAction(String familyId, String id, String command, String sceneId, HttpFormatCallback<JsonObject> callback) {
        // Unlike addSceneAction, no deviceId is sent; the action is found by id, and command and
        // sceneId are sent again.
        post(HttpUrl.SCENE_LINKAGE_EDIT_SCENE_ACTION, params("familyId", familyId, "id", id, "command", command,
                "sceneId", sceneId), callback);
    }

    /** actionType 0 = device action; data = the action's id. */
    public void addLinkageAction(String familyId, int actionType, String deviceId, String command, String linkageId,
                                 String targetSceneId, HttpFormatCallback<String> callback) {
        // With actionType 0, deviceId and command describe a device action. targetSceneId and
        // linkageId are sent with every call, whatever the type.
        post(HttpUrl.SCENE_LINKAGE_ADD_LINKAGE_ACTION, params("familyId", familyId, "actionType", actionType,
                "deviceId", deviceId, "command", command, "linkageId", linkageId, "targetSceneId", targetSceneId), callback);
    }

    public void editLinkageAction(String familyId, int actionType, String id, String command, String linkageId,
                                  String targetSceneId, HttpFormatCallback<JsonObject> callback) {
        // Mirrors addLinkageAction, with the action's id in place of deviceId.
        post(HttpUrl.SCENE_LINKAGE_EDIT_LINKAGE_ACTION, params("familyId", familyId, "actionType", actionType, "id", id,
                "command", command, "linkageId", linkageId, "targetSceneId", targetSceneId), callback);
    }

    /** inputType 0 = device point, 1 = time (inputValue = cron); data = {"id": the condition's id}. */
    public void addLinkageCondition(String familyId, String deviceId, int inputType, int compareType, int inputIndex,
                                    String inputValue, String indexInfo, HttpFormatCallback<String> callback) {
        // With inputType 1 the condition is a time and inputValue holds cron text; deviceId,
        // compareType, inputIndex and indexInfo are still sent as given, unchecked here.
        post(HttpUrl.SCENE_LINKAGE_ADD_LINKAGE_CONDITION, params("familyId", familyId, "deviceId", deviceId,
                "inputType", inputType, "compareType", compareType, "inputIndex", inputIndex, "inputValue", inputValue,
                "indexInfo", indexInfo), callback);
    }

    public void editLinkageCondition(String familyId, String id, int inputType, int compareType, int inputIndex,
                                     String inputValue, String indexInfo, HttpFormatCallback<JsonObject> callback) {
        // Mirrors addLinkageCondition, with the condition's id in place of deviceId.
        post(HttpUrl.SCENE_LINKAGE_EDIT_LINKAGE_CONDITION, params("familyId", familyId, "id", id, "inputType", inputType,
                "compareType", compareType, "inputIndex", inputIndex, "inputValue", inputValue, "indexInfo", indexInfo), callback);
    }
}
