/*
 * Reads and writes one private preferences file, tsmart_sp, taken from the application that
 * ActivityManager holds, so ActivityManager.init must have run first. Booleans are stored as
 * booleans and every other value as its toString text. Writes use apply.
 */
package com.velrivik.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrivik.base.constant.Constant;

/** The app's SharedPreferences, through the application context. */
public class SPHelper {
    private static SharedPreferences sp() {
        return ActivityManager.getManager().getApplication().getSharedPreferences("tsmart_sp", Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        // A non-boolean value stored here can be read back only through getString; a null value is
        // passed to putString as null.
        if (value instanceof Boolean) sp().edit().putBoolean(key, (Boolean) value).apply();
        else sp().edit().putString(key, value == null ? null : value.toString()).apply();
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static boolean isFirstLaunch() {
        // Reading the flag and then writing false makes this return true only until the first
        // call; later calls return false.
        boolean first = getBoolean(Constant.SP_KEY_FOR_FIRST_LAUNCH, true);
        put(Constant.SP_KEY_FOR_FIRST_LAUNCH, false);
        return first;
    }

    public static boolean isAgreePrivacy() {
        return getBoolean(Constant.SP_KEY_FOR_AGREE_PRIVACY, false);
    }

    public static void setAgreePrivacy(boolean agree) {
        put(Constant.SP_KEY_FOR_AGREE_PRIVACY, agree);
        // Agreeing also ends the first-launch state, so isFirstLaunch returns false from then on.
        if (agree) put(Constant.SP_KEY_FOR_FIRST_LAUNCH, false);
    }

    public static String getDeviceUid() {
        return getString(Constant.SP_KEY_FOR_NEW_DEVICE_UID, "");
    }

    public static void setDeviceUid(String uid) {
        put(Constant.SP_KEY_FOR_NEW_DEVICE_UID, uid);
    }
}
