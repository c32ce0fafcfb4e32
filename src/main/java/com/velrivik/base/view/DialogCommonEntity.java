/*
 * Plain options holder read by DialogUtil.show. Fields left untouched keep their defaults: null
 * text hides the title, message or button, and both cancel flags start true so Back and outside
 * taps close the dialog.
 */
package com.velrivik.base.view;

import android.content.DialogInterface;
import android.view.View;

/**
 * What DialogUtil shows. titleColor/msgColor/inputColor/inputHintColor are colour ints,
 * left/rightTextColorRes colour resource ids, sizes sp; 0 keeps the default. A button with no text
 * is hidden. The input dialog hands the typed text to inputClick.
 */
public class DialogCommonEntity {
    public interface OnInputClickListener {
        /**
         * DialogUtil passes the EditText content here as a String.
         */
        void onLeft(Object obj);

        void onRight(Object obj);
    }

    public String title, msg, leftBtnText, rightBtnText, input, inputHint;
    public int titleSize, titleColor, msgColor, msgGravity, msgSize, leftTextColorRes, rightTextColorRes;
    public int inputColor, inputHintColor, inputMaxLength;
    public boolean cancelable = true, canceledOnTouchOutside = true;
    public View.OnClickListener leftClick, rightClick;
    public DialogInterface.OnDismissListener dismissListener;
    public OnInputClickListener inputClick;
}
