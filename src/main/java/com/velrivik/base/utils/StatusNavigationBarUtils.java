/*
 * Toggles only the light-status-bar bit in the decor view's system UI flags and keeps every other
 * flag. light asks for dark status bar icons over a light background.
 */
package com.velrivik.base.utils;

import android.app.Activity;
import android.view.View;

/** Status bar look. */
public class StatusNavigationBarUtils {
    public static void setLightStatusBar(Activity activity, boolean light) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
