/*
 * Pairs a family id with its location: longitude and latotide as strings, plus an address. Only
 * the address has a setter.
 */
package com.velrivik.tsmart.cloud.entity;

public class FamilyLocation {
    private String familyId;
    private String longitude;
    private String latotide;
    private String address;

    public String getFamilyId() {
        return familyId;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatotide() {
        return latotide;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
