/*
 * A group of a family tied to one product. Its int meshGroupAddr has no setter, so it keeps the
 * value it was filled with, or 0.
 */
package com.velrivik.tsmart.cloud.entity;

public class TBGroup {
    private String id;
    private String familyId;
    private String productId;
    private int meshGroupAddr;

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

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getMeshGroupAddr() {
        return meshGroupAddr;
    }
}
