package com.velrivik.base.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.velrivik.base.view.NoUnderLineSpan;

/** TextView helpers. */
public class TextViewUtils {
    /**
     * Colours the first occurrence of each key in the text and, when {@code clickable}, attaches the
     * span of the same index to it.
     */
    public static CharSequence matcherSearchTitle(int color, String text, boolean clickable, String[] keys,
                                                  NoUnderLineSpan[] spans) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        for (int i = 0; i < keys.length; i++) {
            int start = text.indexOf(keys[i]);
            if (start < 0 || keys[i].isEmpty()) continue;
            int end = start + keys[i].length();
            ssb.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (clickable && spans != null && i < spans.length && spans[i] != null) {
                ssb.setSpan(spans[i], start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ssb;
    }

    /** Sets the compound drawables by resource id; 0 means none on that side. */
    public static void setTextViewDrawable(Context context, TextView textView, int left, int top, int right, int bottom) {
        if (textView == null) return;
        textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }
}
