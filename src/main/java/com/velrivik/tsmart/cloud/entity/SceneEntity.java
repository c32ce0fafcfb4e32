/*
 * A scene of a family, with a name, an int type, an optional deviceId, and its actions held as one
 * string.
 */
package com.velrivik.tsmart.cloud.entity;

public class SceneEntity {
    private String id;
    private String familyId;
    private String sceneName;
    private int type;
    private String deviceId;
    /**
     * A single String rather than a list, so callers parse it themselves to get individual
     * actions.
     */
    private String actions;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getActions() {
        return actions;
    }
}
