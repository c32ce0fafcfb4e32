package com.velrivik.lib.itv;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The attribute codec used in BLE frames. Each attribute is [i:1][t:1][value], big-endian:
 * BYTE, SIGNED_BYTE, BOOL 1 byte; SHORT, SIGNED_SHORT 2; INT, SIGNED_INT, FLOAT (IEEE 754) 4;
 * VARCHAR (UTF-8) and BYTE_ARRAY as [length:2][bytes]. getPoints is the inverse of parseByteArray.
 */
public class ITVTools {

    public static byte[] parseByteArray(List<TBAttribute> attributes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (attributes == null) return out.toByteArray();
        for (TBAttribute attribute : attributes) {
            if (attribute.getI() == null || attribute.getT() == null) continue;
            DataTypeEnum type = DataTypeEnum.getDataType(attribute.getT());
            Object v = typedValue(type.getValue(), attribute.getV());
            out.write(attribute.getI());
            out.write(type.getValue());
            switch (type) {
                case BYTE:
                case SIGNED_BYTE:
                    out.write(((Number) v).intValue());
                    break;
                case BOOL:
                    out.write((Boolean) v ? 1 : 0);
                    break;
                case SHORT:
                case SIGNED_SHORT:
                    out.write(ByteBuffer.allocate(2).putShort(((Number) v).shortValue()).array(), 0, 2);
                    break;
                case INT:
                case SIGNED_INT:
                    out.write(ByteBuffer.allocate(4).putInt(((Number) v).intValue()).array(), 0, 4);
                    break;
                case FLOAT:
                    out.write(ByteBuffer.allocate(4).putFloat((Float) v).array(), 0, 4);
                    break;
                default:
                    byte[] bytes = type == DataTypeEnum.BYTE_ARRAY ? Tools.hexStringToBytes((String) v)
                            : ((String) v).getBytes(StandardCharsets.UTF_8);
                    out.write(bytes.length >> 8);
                    out.write(bytes.length);
                    out.write(bytes, 0, bytes.length);
            }
        }
        return out.toByteArray();
    }

    /** Reads attributes until the payload ends; a truncated or unknown-typed tail is dropped. */
    public static List<TBAttribute> getPoints(byte[] payload) {
        List<TBAttribute> list = new ArrayList<>();
        if (payload == null) return list;
        ByteBuffer buffer = ByteBuffer.wrap(payload);
        while (buffer.remaining() >= 2) {
            int i = buffer.get() & 0xFF;
            int t = buffer.get() & 0xFF;
            DataTypeEnum type = DataTypeEnum.getDataType(t);
            if (type.getValue() != t) break;
            int size = type == DataTypeEnum.VARCHAR || type == DataTypeEnum.BYTE_ARRAY ? -1 : sizeOf(type);
            if (size < 0) {
                if (buffer.remaining() < 2) break;
                size = buffer.getShort() & 0xFFFF;
            }
            if (buffer.remaining() < size) break;
            Object v;
            switch (type) {
                case BYTE: v = (short) (buffer.get() & 0xFF); break;
                case SIGNED_BYTE: v = buffer.get(); break;
                case BOOL: v = buffer.get() != 0; break;
                case SHORT: v = buffer.getShort() & 0xFFFF; break;
                case SIGNED_SHORT: v = buffer.getShort(); break;
                case INT: v = buffer.getInt() & 0xFFFFFFFFL; break;
                case SIGNED_INT: v = buffer.getInt(); break;
                case FLOAT: v = buffer.getFloat(); break;
                default:
                    byte[] bytes = new byte[size];
                    buffer.get(bytes);
                    v = type == DataTypeEnum.BYTE_ARRAY ? Tools.bytesToHexString(bytes) : new String(bytes, StandardCharsets.UTF_8);
            }
            list.add(TBAttribute.newTBAttribute(i, type, v));
        }
        return list;
    }

    private static int sizeOf(DataTypeEnum type) {
        switch (type) {
            case SHORT:
            case SIGNED_SHORT:
                return 2;
            case INT:
            case SIGNED_INT:
            case FLOAT:
                return 4;
            default:
                return 1;
        }
    }

    /**
     * v converted to the Java type of its data type (see TBAttribute). Accepts what Gson or the cloud
     * gives: numbers of any class (Gson's Double), booleans, and their text forms ("50", "true").
     */
    public static Object typedValue(int t, Object v) {
        DataTypeEnum type = DataTypeEnum.getDataType(t);
        if (v == null) return null;
        if (type == DataTypeEnum.VARCHAR || type == DataTypeEnum.BYTE_ARRAY) return v.toString();
        if (type == DataTypeEnum.BOOL) {
            if (v instanceof Boolean) return v;
            if (v instanceof Number) return ((Number) v).intValue() != 0;
            return "true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString());
        }
        Number number;
        if (v instanceof Number) number = (Number) v;
        else if (v instanceof Boolean) number = (Boolean) v ? 1 : 0;
        else number = Double.parseDouble(v.toString());
        switch (type) {
            case BYTE: return (short) (number.intValue() & 0xFF);
            case SIGNED_BYTE: return number.byteValue();
            case SHORT: return number.intValue() & 0xFFFF;
            case SIGNED_SHORT: return number.shortValue();
            case INT: return number.longValue() & 0xFFFFFFFFL;
            case SIGNED_INT: return number.intValue();
            default: return number.floatValue();
        }
    }
}
