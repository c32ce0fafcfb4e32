/*
 * Converts between TBAttribute lists and the binary attribute payload of BLE frames.
 * parseByteArray normalises each value with typedValue and writes it through a ByteBuffer.
 * getPoints walks a payload with the same layout and rebuilds attributes whose v has the Java type
 * TBAttribute lists. SIZES, indexed by type code, drives both directions.
 */
package com.velrivik.lib.itv;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The attribute codec of BLE frames. Each attribute is [i:1][t:1][value], big-endian: BYTE, SIGNED_BYTE,
 * BOOL 1 byte; SHORT, SIGNED_SHORT 2; INT, SIGNED_INT, FLOAT 4; VARCHAR (UTF-8) and BYTE_ARRAY
 * [length:2][bytes]. getPoints is the inverse of parseByteArray.
 */
public class ITVTools {
    /**
     * Value width in bytes per type code 0-9; -1 marks a two-byte length prefix instead of a fixed
     * width.
     */
    private static final int[] SIZES = {1, 1, 2, 2, 4, 4, 4, 1, -1, -1};

    public static byte[] parseByteArray(List<TBAttribute> attributes) {
        ByteBuffer out = ByteBuffer.allocate(4096);
        for (TBAttribute a : attributes) {
            if (a.getI() == null || a.getT() == null) continue; // an attribute of unknown type is left empty
            // An unknown t becomes VARCHAR here, so its value is written as text under code 8
            // rather than under the original code.
            DataTypeEnum type = DataTypeEnum.getDataType(a.getT());
            Object v = typedValue(type.getValue(), a.getV());
            // Only the low 8 bits of the index are written: index 300 goes out as 44.
            out.put((byte) (int) a.getI()).put((byte) type.getValue());
            if (type == DataTypeEnum.FLOAT) out.putFloat((Float) v);
            else if (type == DataTypeEnum.BOOL) out.put((byte) ((Boolean) v ? 1 : 0));
            else if (SIZES[type.getValue()] == 1) out.put(((Number) v).byteValue());
            else if (SIZES[type.getValue()] == 2) out.putShort(((Number) v).shortValue());
            else if (SIZES[type.getValue()] == 4) out.putInt(((Number) v).intValue());
            else {
                // BYTE_ARRAY values are hex text: "ff10" is written as length 2, then the bytes
                // 0xFF 0x10.
                byte[] bytes = type == DataTypeEnum.BYTE_ARRAY ? Tools.hexStringToBytes((String) v)
                        : ((String) v).getBytes(StandardCharsets.UTF_8);
                out.putShort((short) bytes.length).put(bytes);
            }
        }
        // position is the number of bytes written; rewind and get copy just that prefix, so the
        // result holds only the written bytes, not the whole buffer.
        byte[] bytes = new byte[out.position()];
        out.rewind();
        out.get(bytes);
        return bytes;
    }

    /** Reads attributes until the payload ends; a truncated or unknown-typed tail is dropped. */
    public static List<TBAttribute> getPoints(byte[] payload) {
        List<TBAttribute> list = new ArrayList<>();
        ByteBuffer in = ByteBuffer.wrap(payload);
        while (in.remaining() >= 2) {
            int i = in.get() & 0xFF, t = in.get() & 0xFF;
            if (t >= SIZES.length) break;
            int size = SIZES[t];
            // A length prefix is read unsigned (0-65535). If fewer than two bytes remain,
            // MAX_VALUE makes the next check stop the loop.
            if (size < 0) size = in.remaining() >= 2 ? in.getShort() & 0xFFFF : Integer.MAX_VALUE;
            if (in.remaining() < size) break;
            DataTypeEnum type = DataTypeEnum.getDataType(t);
            Object v;
            switch (type) {
                // BYTE and INT widen to Short and Long so unsigned values fit: 0xFF gives 255, and
                // 0xFFFFFFFF gives 4294967295.
                case BYTE: v = (short) (in.get() & 0xFF); break;
                case SIGNED_BYTE: v = in.get(); break;
                case BOOL: v = in.get() != 0; break;
                case SHORT: v = in.getShort() & 0xFFFF; break;
                case SIGNED_SHORT: v = in.getShort(); break;
                case INT: v = in.getInt() & 0xFFFFFFFFL; break;
                case SIGNED_INT: v = in.getInt(); break;
                case FLOAT: v = in.getFloat(); break;
                default:
                    byte[] bytes = new byte[size];
                    in.get(bytes);
                    v = type == DataTypeEnum.BYTE_ARRAY ? Tools.bytesToHexString(bytes) : new String(bytes, StandardCharsets.UTF_8);
            }
            list.add(TBAttribute.newTBAttribute(i, type, v));
        }
        return list;
    }

    /**
     * v as the Java type of data type t (see TBAttribute), from what Gson or the cloud gives: any Number
     * (Gson's Double), Boolean, or their text ("50", "true").
     */
    public static Object typedValue(int t, Object v) {
        DataTypeEnum type = DataTypeEnum.getDataType(t);
        // Text types and null pass through as text, so a Gson number 5 becomes "5.0".
        if (v == null || type == DataTypeEnum.VARCHAR || type == DataTypeEnum.BYTE_ARRAY) return v == null ? null : v.toString();
        String text = v.toString();
        if (type == DataTypeEnum.BOOL) {
            return v instanceof Number ? ((Number) v).intValue() != 0 : "true".equalsIgnoreCase(text) || "1".equals(text);
        }
        // A Boolean counts as 1 or 0. Text goes through Double.parseDouble, so "50" works but
        // non-numeric text throws NumberFormatException.
        Number n = v instanceof Number ? (Number) v : v instanceof Boolean ? ((Boolean) v ? 1 : 0) : (Number) Double.parseDouble(text);
        switch (type) {
            // Numbers are narrowed by masking, not range-checked: 300 gives BYTE 44, and -1 gives
            // SHORT 65535 and INT 4294967295.
            case BYTE: return (short) (n.intValue() & 0xFF);
            case SIGNED_BYTE: return n.byteValue();
            case SHORT: return n.intValue() & 0xFFFF;
            case SIGNED_SHORT: return n.shortValue();
            case INT: return n.longValue() & 0xFFFFFFFFL;
            case SIGNED_INT: return n.intValue();
            default: return n.floatValue();
        }
    }
}
