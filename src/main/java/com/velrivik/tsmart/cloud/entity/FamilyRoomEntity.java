package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FamilyRoomEntity implements Parcelable {
    private String id;
    private String familyId;
    private String roomName;

    public FamilyRoomEntity() {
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

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    protected FamilyRoomEntity(Parcel in) {
        id = in.readString();
        familyId = in.readString();
        roomName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(familyId);
        dest.writeString(roomName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FamilyRoomEntity> CREATOR = new Creator<FamilyRoomEntity>() {
        @Override
        public FamilyRoomEntity createFromParcel(Parcel in) {
            return new FamilyRoomEntity(in);
        }

        @Override
        public FamilyRoomEntity[] newArray(int size) {
            return new FamilyRoomEntity[size];
        }
    };
}
