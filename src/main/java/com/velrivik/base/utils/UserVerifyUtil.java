/*
 * A password is 6 to 20 non-whitespace characters; null fails.
 */
package com.velrivik.base.utils;

/** Input rules of the account screens. */
public class UserVerifyUtil {
    public static boolean isPassword(String pwd) {
        return pwd != null && pwd.matches("\\S{6,20}");
    }
}
