/*
 * One condition of a linkage. It records the family and the device it watches, int codes for input
 * type, input index and comparison, the value to compare with, and an indexInfo string. It parcels
 * as JSON through JsonParcelable, so all of its fields survive a trip through an Intent.
 */
package com.velrivik.tsmart.cloud.entity;

public class LinkageConditionEntity extends JsonParcelable {
    private String id;
    private String familyId;
    private String deviceId;
    private String deviceName;
    /**
     * These three codes are plain ints with 0 as their unset value, so a condition that never had
     * them set cannot be told apart from one set to 0.
     */
    private int inputType;
    private int inputIndex;
    private int compareType;
    /**
     * The comparison value is stored as text whatever type the watched point has.
     */
    private String inputValue;
    private String indexInfo;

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

    /**
     * Tied to this exact class, so Gson builds a LinkageConditionEntity from the parcelled JSON
     * string.
     */
    public static final Creator<LinkageConditionEntity> CREATOR = new JsonCreator<>(LinkageConditionEntity.class);
}
