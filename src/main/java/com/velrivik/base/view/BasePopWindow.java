/*
 * Popup base class sized MATCH_PARENT (-1) both ways, with a half-transparent black background and
 * focus so it takes touches and Back. OperationPopListener's default onSure and onCancel just
 * close the popup held in mPop.
 */
package com.velrivik.base.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;

/** Base popup of the app: full screen over the activity, dimmed. */
public class BasePopWindow extends PopupWindow {
    protected final Activity mActivity;

    public static class OperationPopListener {
        BasePopWindow mPop;

        public void onSure(Object... objs) {
            mPop.dismissPopWindow();
        }

        public void onCancel() {
            mPop.dismissPopWindow();
        }
    }

    public BasePopWindow(Activity activity) {
        super(-1, -1);
        mActivity = activity;
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        setFocusable(true);
    }

    public void dismissPopWindow() {
        if (isShowing()) dismiss();
    }
}
