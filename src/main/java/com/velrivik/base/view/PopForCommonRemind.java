package com.velrivik.base.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velrivik.base.R;

/** Remind / consent popup: a title, a (clickable) text and Cancel / Sure buttons. */
public class PopForCommonRemind extends BasePopWindow {
    private final TextView mTitle;
    private final TextView mContent;
    private final TextView mCancel;
    private final TextView mSure;

    public PopForCommonRemind(Activity activity) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.base_pop_common_remind, null);
        setContentView(view);
        mTitle = view.findViewById(R.id.tv_title);
        mContent = view.findViewById(R.id.base_tv_content);
        mCancel = view.findViewById(R.id.tv_cancel);
        mSure = view.findViewById(R.id.tv_sure);
        mContent.setMovementMethod(LinkMovementMethod.getInstance());
        mContent.setHighlightColor(Color.TRANSPARENT);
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
        if (listener != null) listener.mPop = this;
        mTitle.setText(title);
        mContent.setText(content);
        mSure.setOnClickListener(v -> {
            if (listener != null) listener.onSure();
            else dismissPopWindow();
        });
        mCancel.setOnClickListener(v -> {
            if (listener != null) listener.onCancel();
            else dismissPopWindow();
        });
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
