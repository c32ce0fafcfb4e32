/*
 * Hashes a string with MD5 and returns the digest as exactly 32 lowercase hex characters.
 */
package com.velrivik.base.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * 32位小写
     */
    public static String encryption32(String content) {
        String result = new String();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(content.getBytes());
            result = new BigInteger(1, digest.digest()).toString(16);// 16进制密文
            result = fillMD5(result);        // 若密文长度不足32位需要在前面补0
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result.toLowerCase();
    }


    // md5 值长度方法
    public static String fillMD5(String md5) {
        // BigInteger drops leading zero digits, so a digest starting with byte 0x0a prints as 31
        // characters; each call prepends one '0' until the length reaches 32.
        return md5.length() == 32 ? md5 : fillMD5("0" + md5);
    }
}
