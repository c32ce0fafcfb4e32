/*
 * Returns the current display width in pixels from the context's display metrics.
 */
package com.velrivik.base.utils;

import android.content.Context;

/** Screen size helpers. */
public class DensityUtil {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
