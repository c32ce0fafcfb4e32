package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkageConditionEntity implements Parcelable {
    private String id;
    private String familyId;
    private String deviceId;
    private String deviceName;
    private int inputType;
    private int inputIndex;
    private int compareType;
    private String inputValue;
    private String indexInfo;

    public LinkageConditionEntity() {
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

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public int getInputIndex() {
        return inputIndex;
    }

    public void setInputIndex(int inputIndex) {
        this.inputIndex = inputIndex;
    }

    public int getCompareType() {
        return compareType;
    }

    public void setCompareType(int compareType) {
        this.compareType = compareType;
    }

    public String getInputValue() {
        return inputValue;
    }

    public void setInputValue(String inputValue) {
        this.inputValue = inputValue;
    }

    public String getIndexInfo() {
        return indexInfo;
    }

    public void setIndexInfo(String indexInfo) {
        this.indexInfo = indexInfo;
    }

    protected LinkageConditionEntity(Parcel in) {
        id = in.readString();
        familyId = in.readString();
        deviceId = in.readString();
        deviceName = in.readString();
        inputType = in.readInt();
        inputIndex = in.readInt();
        compareType = in.readInt();
        inputValue = in.readString();
        indexInfo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(familyId);
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeInt(inputType);
        dest.writeInt(inputIndex);
        dest.writeInt(compareType);
        dest.writeString(inputValue);
        dest.writeString(indexInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LinkageConditionEntity> CREATOR = new Creator<LinkageConditionEntity>() {
        @Override
        public LinkageConditionEntity createFromParcel(Parcel in) {
            return new LinkageConditionEntity(in);
        }

        @Override
        public LinkageConditionEntity[] newArray(int size) {
            return new LinkageConditionEntity[size];
        }
    };
}
