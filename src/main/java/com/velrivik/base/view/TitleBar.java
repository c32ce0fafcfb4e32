/*
 * A compound header view that inflates its own layout into itself and exposes three text views: a
 * left one, the title and a right one. The setters only forward to those views, except
 * setRight2Text, which also makes the right view visible.
 */
package com.velrivik.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivik.base.R;

/** Title bar: left text/drawable (closes the screen), centred title, and a second right text (tv_right2). */
public class TitleBar extends RelativeLayout {
    /**
     * These are public so callers can reach the views directly, as HomeActivity does with
     * tv_right2 to attach its click listener and to compare ids.
     */
    public TextView tv_left, tv_title, tv_right2;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.base_layout_title_bar, this);
        tv_left = findViewById(R.id.base_tv_left);
        tv_title = findViewById(R.id.base_tv_title);
        tv_right2 = findViewById(R.id.base_tv_right2);
    }

    public void setTitleText(String text) {
        tv_title.setText(text);
    }

    public void setTitleText(int resId) {
        tv_title.setText(resId);
    }

    public void setLeftText(String text) {
        tv_left.setText(text);
    }

    public void setLeftDrawable(int resId) {
        // The drawable goes on the left side only, and the other three sides are always cleared.
        // Passing 0 removes the left drawable as well.
        tv_left.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        tv_left.setOnClickListener(listener);
    }

    public void setRight2Text(String text) {
        tv_right2.setText(text);
        tv_right2.setVisibility(VISIBLE);
    }

    public void setRight2TextColor(int color) {
        tv_right2.setTextColor(color);
    }
}
