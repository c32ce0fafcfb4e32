/*
 * Gateway record held in TBDevice's gateway field: an id, a product id, a uid and a MAC address
 * string, all settable.
 */
package com.velrivik.tsmart.cloud.entity;

public class TBGateway {
    private String id;
    private String productId;
    private String uid;
    private String mac;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
