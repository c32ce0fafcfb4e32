package com.velrivik.tsmart.cloud.entity;

public class TBGroup {
    private String id;
    private String familyId;
    private String groupName;
    private String abstractId;
    private String productId;
    private int meshGroupAddr;

    public TBGroup() {
    }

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

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getAbstractId() {
        return abstractId;
    }

    public void setAbstractId(String abstractId) {
        this.abstractId = abstractId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getMeshGroupAddr() {
        return meshGroupAddr;
    }

    public void setMeshGroupAddr(int meshGroupAddr) {
        this.meshGroupAddr = meshGroupAddr;
    }

}
