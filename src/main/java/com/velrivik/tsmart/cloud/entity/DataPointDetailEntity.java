/*
 * Holds a product's data points keyed by a string, together with a flat list of enum entries. The
 * enum list starts empty, while the point map stays null until it is set.
 */
package com.velrivik.tsmart.cloud.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataPointDetailEntity {
    private Map<String, DataPointEntity> pointMap;
    private List<DataPointEnum> dataPointEnums = new ArrayList<>();

    public Map<String, DataPointEntity> getPointMap() {
        return pointMap;
    }

    public void setPointMap(Map<String, DataPointEntity> pointMap) {
        this.pointMap = pointMap;
    }

    public List<DataPointEnum> getDataPointEnums() {
        return dataPointEnums;
    }

    public void setDataPointEnums(List<DataPointEnum> dataPointEnums) {
        this.dataPointEnums = dataPointEnums;
    }
}
