/*
 * Carries a family's id, name, user type and location, with coordinates and address kept as
 * strings. Only id, name and address have setters.
 */
package com.velrivik.tsmart.cloud.entity;

/** userType: 0 owner, 1 member, 3 admin (as the screens read it). */
public class FamilyEntity {
    private String id;
    private String name;
    /**
     * An int, so a family whose type was never set reads as 0.
     */
    private int userType;
    private String longitude;
    private String latotide;
    private String address;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUserType() {
        return userType;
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
