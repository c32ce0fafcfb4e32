package com.velrivik.base.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** Base popup of the app, shown over the activity's window. */
public class BasePopWindow extends PopupWindow {
    protected final Activity mActivity;

    /**
     * The popup's Sure/Cancel callbacks. By default both close the popup they are attached to;
     * a subclass adds its own work and calls super.
     */
    public static class OperationPopListener {
        BasePopWindow mPop;

        public void onSure(Object... objs) {
            if (mPop != null) mPop.dismissPopWindow();
        }

        public void onCancel() {
            if (mPop != null) mPop.dismissPopWindow();
        }
    }

    public BasePopWindow(Activity activity) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mActivity = activity;
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        setFocusable(true);
    }

    public void dismissPopWindow() {
        if (isShowing()) dismiss();
    }
}
