/*
 * Shows a centred popup with a title, a content text and two buttons, built on BasePopWindow. The
 * constructor inflates the layout and keeps the two button views, which the setters restyle.
 * initPopShow fills the texts, wires both buttons to one OperationPopListener and shows the popup
 * over the activity's window.
 */
package com.velrivik.base.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.widget.TextView;

import com.velrivik.base.R;

/** Remind / consent popup: a title, a (clickable) text and Cancel / Sure buttons. */
public class PopForCommonRemind extends BasePopWindow {
    private final TextView mSure, mCancel;

    public PopForCommonRemind(Activity activity) {
        super(activity);
        setContentView(activity.getLayoutInflater().inflate(R.layout.base_pop_common_remind, null));
        mSure = getContentView().findViewById(R.id.tv_sure);
        mCancel = getContentView().findViewById(R.id.tv_cancel);
    }

    public void setSureColor(int color) {
        mSure.setTextColor(color);
    }

    public void setSureText(String text) {
        mSure.setText(text);
    }

    public void setCancelText(String text) {
        mCancel.setText(text);
    }

    public void initPopShow(OperationPopListener listener, CharSequence title, CharSequence content) {
        // A null listener is replaced by a bare OperationPopListener, so both buttons always have
        // a target. The listener gets this popup in mPop so that its onSure and onCancel can act
        // on it.
        OperationPopListener l = listener != null ? listener : new OperationPopListener();
        l.mPop = this;
        TextView tvContent = getContentView().findViewById(R.id.base_tv_content);
        tvContent.setText(content);
        // LinkMovementMethod lets clickable spans in the content react to taps, and the
        // transparent highlight hides the flash on a tapped span.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setHighlightColor(Color.TRANSPARENT);
        ((TextView) getContentView().findViewById(R.id.tv_title)).setText(title);
        mSure.setOnClickListener(v -> l.onSure());
        mCancel.setOnClickListener(v -> l.onCancel());
        // Anchoring to the decor view with CENTER and zero offsets places the popup in the middle
        // of the window. Calling initPopShow again replaces both click listeners.
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
