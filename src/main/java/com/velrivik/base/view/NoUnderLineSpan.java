/*
 * Base for clickable text spans: subclasses supply onClick. updateDrawState sets no link colour,
 * so the text keeps the colour it already has.
 */
package com.velrivik.base.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/** A clickable span drawn without underline and in the text's own colour (bold when asked). */
public abstract class NoUnderLineSpan extends ClickableSpan {
    private final String mText;
    private final boolean mBold;

    public NoUnderLineSpan(String text, boolean bold) {
        mText = text;
        mBold = bold;
    }

    public String getText() {
        return mText;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
        ds.setFakeBoldText(mBold);
    }
}
