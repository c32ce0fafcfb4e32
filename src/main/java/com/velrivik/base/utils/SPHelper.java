package com.velrivik.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrivik.base.constant.Constant;

/** The app's SharedPreferences ("tsmart_sp"), reached through the application context. */
public class SPHelper {
    private static final String SP_NAME = "tsmart_sp";

    private static SharedPreferences sp() {
        return ActivityManager.getManager().getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    /** True until asked once (the caller then shows the guide) or until privacy is agreed. */
    public static boolean isFirstLaunch() {
        boolean first = getBoolean(Constant.SP_KEY_FOR_FIRST_LAUNCH, true);
        if (first) put(Constant.SP_KEY_FOR_FIRST_LAUNCH, false);
        return first;
    }

    public static boolean isAgreePrivacy() {
        return getBoolean(Constant.SP_KEY_FOR_AGREE_PRIVACY, false);
    }

    /** Agreeing opens the guide (AdActivity), so it also ends the first launch. */
    public static void setAgreePrivacy(boolean agree) {
        put(Constant.SP_KEY_FOR_AGREE_PRIVACY, agree);
        if (agree) put(Constant.SP_KEY_FOR_FIRST_LAUNCH, false);
    }

    /** Comma-separated uids of newly added devices. */
    public static String getDeviceUid() {
        return getString(Constant.SP_KEY_FOR_NEW_DEVICE_UID, "");
    }

    public static void setDeviceUid(String uid) {
        put(Constant.SP_KEY_FOR_NEW_DEVICE_UID, uid);
    }
}
