/*
 * Carries one timer record: its id, the owning device's id, a display name, and the schedule and
 * command strings, each with a get/set pair. Nothing here parses or checks the schedule or the
 * command; both are kept exactly as given, and the static CREATOR is built by JsonCreator from
 * this class.
 */
package com.velrivik.tsmart.cloud.entity;

/** A device timer: cron + command (JSON list of points). */
public class TaskEntity extends JsonParcelable {
    private String id;
    private String deviceId;
    private String name;
    private String cron;
    private String command;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCron() {
        return cron;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public static final Creator<TaskEntity> CREATOR = new JsonCreator<>(TaskEntity.class);
}
