/*
 * Stores one point value as text and reads it on demand as a boolean or a 16-bit unsigned number.
 */
package com.velrivik.tsmart.cloud.entity;

/** The last known value of one data point of a device (value kept as text). */
public class TBAttributeRec {
    private int pointIndex;
    private int type;
    private String value;

    public int getPointIndex() {
        return pointIndex;
    }

    public void setPointIndex(int pointIndex) {
        this.pointIndex = pointIndex;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** "true" or any non-zero number is on. */
    public boolean getAsBoolean() {
        if (value == null) return false;
        // The match ignores case, so "TRUE" and "True" also count as on.
        if ("true".equalsIgnoreCase(value)) return true;
        try {
            // Parsing as a double accepts integer and decimal forms: "1" and "0.5" are on, "0" and
            // "0.0" are off. Anything unparseable, such as "false" or "on", is off.
            return Double.parseDouble(value) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public int getAsUnsignedShort() {
        if (value == null) return 0;
        try {
            // The double is truncated toward zero and then masked to 16 bits: "70000" gives 70000
            // & 0xFFFF = 4464, "-1" gives 65535, and "3.9" gives 3.
            return ((int) Double.parseDouble(value)) & 0xFFFF;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
