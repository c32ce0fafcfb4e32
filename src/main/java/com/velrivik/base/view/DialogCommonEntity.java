package com.velrivik.base.view;

import android.content.DialogInterface;
import android.view.View;

/**
 * What DialogUtil shows in a tip, bottom-tip or input dialog. Colours: titleColor/msgColor/inputColor/
 * inputHintColor are colour ints, left/rightTextColorRes are colour resource ids; 0 keeps the default.
 * Sizes are in sp. A button with no text is hidden. The input dialog hands the typed text to
 * {@link OnInputClickListener}.
 */
public class DialogCommonEntity {
    public interface OnInputClickListener {
        void onLeft(Object obj);

        void onRight(Object obj);
    }

    private String title;
    private int titleSize;
    private int titleColor;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private String msg;
    private int msgColor;
    private int msgGravity;
    private int msgSize;
    private String leftBtnText;
    private int leftTextColorRes;
    private View.OnClickListener leftClick;
    private String rightBtnText;
    private int rightTextColorRes;
    private View.OnClickListener rightClick;
    private DialogInterface.OnDismissListener dismissListener;
    private String input;
    private String inputHint;
    private int inputColor;
    private int inputHintColor;
    private int inputMaxLength;
    private OnInputClickListener inputClick;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public boolean getCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean getCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getMsgColor() {
        return msgColor;
    }

    public void setMsgColor(int msgColor) {
        this.msgColor = msgColor;
    }

    public int getMsgGravity() {
        return msgGravity;
    }

    public void setMsgGravity(int msgGravity) {
        this.msgGravity = msgGravity;
    }

    public int getMsgSize() {
        return msgSize;
    }

    public void setMsgSize(int msgSize) {
        this.msgSize = msgSize;
    }

    public String getLeftBtnText() {
        return leftBtnText;
    }

    public void setLeftBtnText(String leftBtnText) {
        this.leftBtnText = leftBtnText;
    }

    public int getLeftTextColorRes() {
        return leftTextColorRes;
    }

    public void setLeftTextColorRes(int leftTextColorRes) {
        this.leftTextColorRes = leftTextColorRes;
    }

    public View.OnClickListener getLeftClick() {
        return leftClick;
    }

    public void setLeftClick(View.OnClickListener leftClick) {
        this.leftClick = leftClick;
    }

    public String getRightBtnText() {
        return rightBtnText;
    }

    public void setRightBtnText(String rightBtnText) {
        this.rightBtnText = rightBtnText;
    }

    public int getRightTextColorRes() {
        return rightTextColorRes;
    }

    public void setRightTextColorRes(int rightTextColorRes) {
        this.rightTextColorRes = rightTextColorRes;
    }

    public View.OnClickListener getRightClick() {
        return rightClick;
    }

    public void setRightClick(View.OnClickListener rightClick) {
        this.rightClick = rightClick;
    }

    public DialogInterface.OnDismissListener getDismissListener() {
        return dismissListener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public String getInputHint() {
        return inputHint;
    }

    public void setInputHint(String inputHint) {
        this.inputHint = inputHint;
    }

    public int getInputColor() {
        return inputColor;
    }

    public void setInputColor(int inputColor) {
        this.inputColor = inputColor;
    }

    public int getInputHintColor() {
        return inputHintColor;
    }

    public void setInputHintColor(int inputHintColor) {
        this.inputHintColor = inputHintColor;
    }

    public int getInputMaxLength() {
        return inputMaxLength;
    }

    public void setInputMaxLength(int inputMaxLength) {
        this.inputMaxLength = inputMaxLength;
    }

    public OnInputClickListener getInputClick() {
        return inputClick;
    }

    public void setInputClick(OnInputClickListener inputClick) {
        this.inputClick = inputClick;
    }
}
