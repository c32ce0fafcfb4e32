/*
 * Summary of a data point: a name, an index, a nullable Integer type and an untyped value.
 */
package com.velrivik.tsmart.cloud.entity;

public class PointAbstractEntity {
    private String pointName;
    /**
     * Typed Object, so readers must test the runtime class before casting.
     */
    private Object dataValue;
    private int pointIndex;
    /**
     * An Integer, so an absent type stays null instead of reading as 0.
     */
    private Integer pointType;

    public String getPointName() {
        return pointName;
    }

    public Object getDataValue() {
        return dataValue;
    }

    public void setDataValue(Object dataValue) {
        this.dataValue = dataValue;
    }

    public int getPointIndex() {
        return pointIndex;
    }

    public void setPointIndex(int pointIndex) {
        this.pointIndex = pointIndex;
    }

    public Integer getPointType() {
        return pointType;
    }
}
