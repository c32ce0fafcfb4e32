/*
 * One action of a scene, scoped by family: the target device, that device's name, and a command
 * string. It parcels through its JSON form, and LinkageActionEntity reuses these fields.
 */
package com.velrivik.tsmart.cloud.entity;

public class SceneActionEntity extends JsonParcelable {
    private String id;
    private String familyId;
    private String deviceId;
    private String deviceName;
    private String command;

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

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    /**
     * Declared for this exact class; the subclass declares its own, so each unparcels to its own
     * type.
     */
    public static final Creator<SceneActionEntity> CREATOR = new JsonCreator<>(SceneActionEntity.class);
}
