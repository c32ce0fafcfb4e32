package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkageActionEntity implements Parcelable {
    private String id;
    private String familyId;
    private String deviceId;
    private String deviceName;
    private String command;

    public LinkageActionEntity() {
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

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    protected LinkageActionEntity(Parcel in) {
        id = in.readString();
        familyId = in.readString();
        deviceId = in.readString();
        deviceName = in.readString();
        command = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(familyId);
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeString(command);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LinkageActionEntity> CREATOR = new Creator<LinkageActionEntity>() {
        @Override
        public LinkageActionEntity createFromParcel(Parcel in) {
            return new LinkageActionEntity(in);
        }

        @Override
        public LinkageActionEntity[] newArray(int size) {
            return new LinkageActionEntity[size];
        }
    };
}
