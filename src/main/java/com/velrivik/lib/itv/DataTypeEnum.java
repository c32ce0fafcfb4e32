/*
 * Maps the numeric type codes of data points to constants and back through getValue; getDataType
 * never returns null.
 */
package com.velrivik.lib.itv;

/** Data-point value types; value is the wire/cloud type code (TBAttribute.t, DataPointEntity.dataType). */
public enum DataTypeEnum {
    /**
     * Each code is also the index into ITVTools.SIZES, so a new type needs a SIZES entry at its
     * code.
     */
    BYTE(0), SIGNED_BYTE(1), SHORT(2), SIGNED_SHORT(3), INT(4), SIGNED_INT(5), FLOAT(6), BOOL(7), VARCHAR(8), BYTE_ARRAY(9);

    private final int value;

    DataTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The type with this code; a missing or unknown code is read as VARCHAR (the value stays text). */
    public static DataTypeEnum getDataType(Integer value) {
        if (value != null) {
            for (DataTypeEnum type : values()) {
                if (type.value == value) return type;
            }
        }
        return VARCHAR;
    }
}
