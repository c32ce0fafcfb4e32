/*
 * Shows a short toast on the application context and ignores null or empty text. It cancels the
 * previous toast held in sToast, so messages do not queue behind each other.
 */
package com.velrivik.base.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/** One toast at a time: a new message replaces the one on screen. */
public class SingleToast {
    private static Toast sToast;

    public static void show(Context context, String msg) {
        if (TextUtils.isEmpty(msg)) return;
        if (sToast != null) sToast.cancel();
        sToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
