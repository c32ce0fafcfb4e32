/*
 * Folds a byte array into a big-endian int: {0x01, 0x02} gives 258.
 */
package com.velrivik.base.utils;

/** Byte helpers. */
public class BaseUtil {
    public static int toInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
