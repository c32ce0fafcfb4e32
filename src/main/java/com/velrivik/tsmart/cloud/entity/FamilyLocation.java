package com.velrivik.tsmart.cloud.entity;

public class FamilyLocation {
    private String familyId;
    private String longitude;
    private String latotide;
    private String address;

    public FamilyLocation() {
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatotide() {
        return latotide;
    }

    public void setLatotide(String latotide) {
        this.latotide = latotide;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
