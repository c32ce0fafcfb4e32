/*
 * Immutable wrapper for one mesh network identifier string, given once at construction.
 */
package com.velrivik.tsmart.mesh;

/** The family's SIG-mesh network (the cloud's MeshEntity.meshId). */
public class MeshInfo {
    private final String meshUUID;

    public MeshInfo(String meshUUID) {
        this.meshUUID = meshUUID;
    }

    public String getMeshUUID() {
        return meshUUID;
    }
}
