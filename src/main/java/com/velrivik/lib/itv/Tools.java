/*
 * Hex text helpers used for BYTE_ARRAY point values, converting in both directions.
 */
package com.velrivik.lib.itv;

public class Tools {

    /** Lower-case hex, two digits per byte: {-1, 16} gives "ff10". */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes == null) return sb.toString();
        for (byte b : bytes) {
            // Masking with 0xF after the shift keeps a negative byte to one nibble: -1 gives "ff".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /** Inverse of bytesToHexString (either case). */
    public static byte[] hexStringToBytes(String hex) {
        // An odd length drops its last character.
        byte[] bytes = new byte[hex.length() / 2];
        for (int k = 0; k < bytes.length; k++) {
            bytes[k] = (byte) Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16);
        }
        return bytes;
    }
}
