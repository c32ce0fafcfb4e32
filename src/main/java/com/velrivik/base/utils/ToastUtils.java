/*
 * Both overloads pass the application from ActivityManager to SingleToast, so a new toast replaces
 * the one on screen. The resource overload resolves the string first.
 */
package com.velrivik.base.utils;

import android.content.Context;

/** Toasts shown from code that holds no context (view models): uses the application context. */
public class ToastUtils {
    public static void showToast(int resId) {
        Context context = ActivityManager.getManager().getApplication();
        SingleToast.show(context, context.getString(resId));
    }

    public static void showToast(String msg) {
        SingleToast.show(ActivityManager.getManager().getApplication(), msg);
    }
}
