/*
 * Holds one data point as index, type code, value and label; ITVTools encodes and decodes it. The
 * typed factories fix t from the DataTypeEnum and take v already in the Java type the class
 * comment lists. The bare factory leaves everything null for the setters to fill.
 */
package com.velrivik.lib.itv;

import java.io.Serializable;

/**
 * A point value {"i":index,"t":DataTypeEnum value,"v":value,"n":label}. v by t: BYTE Short, SIGNED_BYTE Byte,
 * SHORT Integer, SIGNED_SHORT Short, INT Long, SIGNED_INT Integer, FLOAT Float, BOOL Boolean, VARCHAR and
 * BYTE_ARRAY (hex) String.
 */
public class TBAttribute implements Serializable {
    /**
     * Point index; ITVTools writes only its low byte.
     */
    private Integer i;
    private Integer t;
    private Object v;
    /**
     * The label travels in JSON only; ITVTools neither writes nor reads it.
     */
    private String n;

    /**
     * i and t stay null until set, and parseByteArray skips an attribute while either is null.
     */
    public static TBAttribute newTBAttribute() {
        return new TBAttribute();
    }

    public static TBAttribute newTBAttribute(int i, DataTypeEnum type, Object v) {
        TBAttribute attribute = new TBAttribute();
        attribute.i = i;
        attribute.t = type.getValue();
        attribute.v = v;
        return attribute;
    }

    public static TBAttribute newStringAttribute(int i, String v) {
        return newTBAttribute(i, DataTypeEnum.VARCHAR, v);
    }

    /**
     * Takes a short because unsigned BYTE values run 0-255, past the range of Java's byte.
     */
    public static TBAttribute newByteAttribute(int i, short v) {
        return newTBAttribute(i, DataTypeEnum.BYTE, v);
    }

    public static TBAttribute newSignedByteAttribute(int i, byte v) {
        return newTBAttribute(i, DataTypeEnum.SIGNED_BYTE, v);
    }

    public static TBAttribute newShortAttribute(int i, int v) {
        return newTBAttribute(i, DataTypeEnum.SHORT, v);
    }

    public static TBAttribute newSignedShortAttribute(int i, short v) {
        return newTBAttribute(i, DataTypeEnum.SIGNED_SHORT, v);
    }

    /**
     * Takes a long because unsigned INT values reach 4294967295.
     */
    public static TBAttribute newIntAttribute(int i, long v) {
        return newTBAttribute(i, DataTypeEnum.INT, v);
    }

    public static TBAttribute newSignedIntAttribute(int i, int v) {
        return newTBAttribute(i, DataTypeEnum.SIGNED_INT, v);
    }

    public static TBAttribute newFloatAttribute(int i, float v) {
        return newTBAttribute(i, DataTypeEnum.FLOAT, v);
    }

    public Integer getI() {
        return i;
    }

    public void setI(Integer i) {
        this.i = i;
    }

    public Integer getT() {
        return t;
    }

    public void setT(Integer t) {
        this.t = t;
    }

    public Object getV() {
        return v;
    }

    public void setV(Object v) {
        this.v = v;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }
}
