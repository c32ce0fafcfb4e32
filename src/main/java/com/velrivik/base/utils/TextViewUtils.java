/*
 * Highlights keywords inside a text, optionally making them clickable, and sets compound drawables
 * on a TextView.
 */
package com.velrivik.base.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.velrivik.base.view.NoUnderLineSpan;

public class TextViewUtils {
    public static CharSequence matcherSearchTitle(int color, String text, boolean clickable, String[] keys,
                                                  NoUnderLineSpan[] spans) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        for (int i = 0; i < keys.length; i++) {
            // Only the first occurrence of each key is marked, and keys that are not found are
            // skipped. spans may be null when clickable is false, because the length check is then
            // never reached.
            int start = text.indexOf(keys[i]);
            if (start < 0) continue;
            int end = start + keys[i].length();
            ssb.setSpan(new ForegroundColorSpan(color), start, end, 0);
            if (clickable && i < spans.length) ssb.setSpan(spans[i], start, end, 0);
        }
        return ssb;
    }

    public static void setTextViewDrawable(Context context, TextView textView, int left, int top, int right, int bottom) {
        // The arguments are drawable resource ids, with 0 meaning none, and each drawable is sized
        // to its intrinsic bounds; a null view does nothing.
        if (textView != null) textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }
}
