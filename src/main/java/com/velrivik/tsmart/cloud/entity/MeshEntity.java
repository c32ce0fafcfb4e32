/*
 * Mesh network record of a family: an id, a unicast address string and two key strings. Only
 * familyId and unicastAddr can be set.
 */
package com.velrivik.tsmart.cloud.entity;

public class MeshEntity {
    private String meshId;
    private String familyId;
    /**
     * A String here, while TBDevice holds its unicast address as an int, so moving a value between
     * them needs a conversion.
     */
    private String unicastAddr;
    private String netKey;
    private String appKey;

    public String getMeshId() {
        return meshId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getUnicastAddr() {
        return unicastAddr;
    }

    public void setUnicastAddr(String unicastAddr) {
        this.unicastAddr = unicastAddr;
    }

    public String getNetKey() {
        return netKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
