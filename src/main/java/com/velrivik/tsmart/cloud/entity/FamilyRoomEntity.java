/*
 * A room of a family. It is Parcelable through JsonParcelable, so it travels in an Intent as its
 * JSON text.
 */
package com.velrivik.tsmart.cloud.entity;

public class FamilyRoomEntity extends JsonParcelable {
    private String id;
    private String familyId;
    private String roomName;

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

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    /**
     * Android looks up this CREATOR by name when unparcelling; it rebuilds a FamilyRoomEntity from
     * the JSON string that writeToParcel wrote.
     */
    public static final Creator<FamilyRoomEntity> CREATOR = new JsonCreator<>(FamilyRoomEntity.class);
}
