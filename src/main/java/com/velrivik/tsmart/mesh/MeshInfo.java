package com.velrivik.tsmart.mesh;

/** The family's SIG-mesh network as the cloud gives it (MeshEntity); the phone is the provisioner at unicastAddr. */
public class MeshInfo {
    private final String familyId;
    private final String meshUUID;
    private final String netKey;
    private final String appKey;
    private final int unicastAddr;

    public MeshInfo(String familyId, String meshUUID, String netKey, String appKey, int unicastAddr) {
        this.familyId = familyId;
        this.meshUUID = meshUUID;
        this.netKey = netKey;
        this.appKey = appKey;
        this.unicastAddr = unicastAddr;
    }

    public String getFamilyId() {
        return familyId;
    }

    public String getMeshUUID() {
        return meshUUID;
    }

    public String getNetKey() {
        return netKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getUnicastAddr() {
        return unicastAddr;
    }
}
