package com.velrivik.tsmart.cloud.entity;

/** One enum entry of a data point. */
public class DataPointEnum {
    private int pointIdx;
    private int sort;
    private String enumValue;
    private String entryValue;
    private String entryName;

    public DataPointEnum() {
    }

    public int getPointIdx() {
        return pointIdx;
    }

    public void setPointIdx(int pointIdx) {
        this.pointIdx = pointIdx;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getEnumValue() {
        return enumValue;
    }

    public void setEnumValue(String enumValue) {
        this.enumValue = enumValue;
    }

    public String getEntryValue() {
        return entryValue;
    }

    public void setEntryValue(String entryValue) {
        this.entryValue = entryValue;
    }

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

}
