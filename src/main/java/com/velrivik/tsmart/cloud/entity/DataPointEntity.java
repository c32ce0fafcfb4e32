/*
 * Describes one data point of a product: its index, name and attribute string, int type codes, a
 * float range with a text step and unit, a sort position, a current value, and its enum entries.
 * Several fields have only getters, so they keep Java defaults (null or 0) unless filled
 * reflectively.
 */
package com.velrivik.tsmart.cloud.entity;

import java.util.ArrayList;
import java.util.List;

public class DataPointEntity {
    private String id;
    private String productId;
    private int pointIndex;
    private String pointName;
    private String pointAttribute;
    private int dataType;
    private int readType;
    private int taskSwitch;
    /**
     * The range ends are floats but step is a String, so code that walks the range must parse step
     * itself.
     */
    private float maxValue;
    private float minValue;
    private String step;
    private String unit;
    private int sort;
    /**
     * The value is text whatever dataType holds, so readers convert numeric or boolean points
     * themselves.
     */
    private String dataValue;
    /**
     * Starts as an empty list, so the getter returns non-null unless setDataPointEnums is given
     * null.
     */
    private List<DataPointEnum> dataPointEnums = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public int getPointIndex() {
        return pointIndex;
    }

    public void setPointIndex(int pointIndex) {
        this.pointIndex = pointIndex;
    }

    public String getPointName() {
        return pointName;
    }

    public String getPointAttribute() {
        return pointAttribute;
    }

    public void setPointAttribute(String pointAttribute) {
        this.pointAttribute = pointAttribute;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getReadType() {
        return readType;
    }

    public int getTaskSwitch() {
        return taskSwitch;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getUnit() {
        return unit;
    }

    public int getSort() {
        return sort;
    }

    public String getDataValue() {
        return dataValue;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }

    public List<DataPointEnum> getDataPointEnums() {
        return dataPointEnums;
    }

    public void setDataPointEnums(List<DataPointEnum> dataPointEnums) {
        this.dataPointEnums = dataPointEnums;
    }
}
