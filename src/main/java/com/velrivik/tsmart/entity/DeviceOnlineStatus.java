/*
 * One device's online report with getters only.
 */
package com.velrivik.tsmart.entity;

/** Payload of topic tsmart/<uid>/online: {"deviceId":"...","online":1} (1 online, 0 offline). */
public class DeviceOnlineStatus {
    private String deviceId;
    private int online;

    public String getDeviceId() {
        return deviceId;
    }

    public int getOnline() {
        return online;
    }

    /**
     * Only exactly 1 means online; 0 and any other value, such as 2, count as offline.
     */
    public boolean isOnline() {
        return online == 1;
    }
}
