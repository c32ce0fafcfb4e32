/*
 * Exposes getters only, so the point index, sort position and three string values keep their
 * defaults unless they are set reflectively.
 */
package com.velrivik.tsmart.cloud.entity;

/** One enum entry of a data point. */
public class DataPointEnum {
    private int pointIdx;
    private int sort;
    private String enumValue;
    private String entryValue;
    private String entryName;

    public int getPointIdx() {
        return pointIdx;
    }

    public int getSort() {
        return sort;
    }

    public String getEnumValue() {
        return enumValue;
    }

    public String getEntryValue() {
        return entryValue;
    }

    public String getEntryName() {
        return entryName;
    }
}
