package com.velrivik.tsmart.cloud.entity;

public class MeshEntity {
    private String meshId;
    private String familyId;
    private String unicastAddr;
    private String netKey;
    private String appKey;

    public MeshEntity() {
    }

    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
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

    public void setNetKey(String netKey) {
        this.netKey = netKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

}
