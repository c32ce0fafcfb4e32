/*
 * Builds every common dialog from one layout, base_dialog_common, and configures it from a
 * DialogCommonEntity. The tip, bottom-tip and input variants differ only in the bottom and input
 * flags passed to show. sDialog tracks a single common dialog, so showing a new one or calling
 * dismissDialog closes the previous one. sLoading is tracked separately, so a loading dialog can
 * sit over a common one.
 */
package com.velrivik.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velrivik.base.R;
import com.velrivik.base.view.DialogCommonEntity;

/** Tip, bottom tip and input dialogs (one current dialog: a new one closes it) and a loading dialog. */
public class DialogUtil {
    private static Dialog sDialog;
    private static Dialog sLoading;

    public static void showCommonTipDialog(Context context, DialogCommonEntity entity) {
        show(context, entity, false, false);
    }

    public static void showCommonTipBottomDialog(Context context, DialogCommonEntity entity) {
        show(context, entity, true, false);
    }

    public static void showCommonInputDialog(Context context, DialogCommonEntity entity) {
        show(context, entity, false, true);
    }

    public static void dismissDialog() {
        if (sDialog != null && sDialog.isShowing()) sDialog.dismiss();
        sDialog = null;
    }

    private static void show(Context context, DialogCommonEntity e, boolean bottom, boolean input) {
        dismissDialog();
        Dialog dialog = new Dialog(context, R.style.dialog_NoTitle);
        dialog.setContentView(R.layout.base_dialog_common);
        dialog.setCancelable(e.cancelable);
        dialog.setCanceledOnTouchOutside(e.canceledOnTouchOutside);
        dialog.setOnDismissListener(e.dismissListener);
        setText(dialog.findViewById(R.id.tv_title), e.title, e.titleColor, e.titleSize);
        TextView msg = dialog.findViewById(R.id.base_tv_msg);
        setText(msg, e.msg, e.msgColor, e.msgSize);
        // msgGravity 0 means unset and centres the text; any other value is passed to setGravity
        // as is.
        msg.setGravity(e.msgGravity == 0 ? Gravity.CENTER : e.msgGravity);
        EditText et = dialog.findViewById(R.id.base_et_input);
        // The input field keeps its layout visibility unless input is true. A max length of 0 or
        // less sets no length filter, and the cursor is placed after the prefilled text.
        if (input) {
            et.setVisibility(View.VISIBLE);
            et.setHint(e.inputHint);
            if (e.inputColor != 0) et.setTextColor(e.inputColor);
            if (e.inputHintColor != 0) et.setHintTextColor(e.inputHintColor);
            if (e.inputMaxLength > 0) et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(e.inputMaxLength)});
            et.setText(e.input);
            et.setSelection(et.getText().length());
        }
        TextView left = dialog.findViewById(R.id.base_tv_left_btn);
        TextView right = dialog.findViewById(R.id.base_tv_right_btn);
        setButton(context, left, e.leftBtnText, e.leftTextColorRes);
        setButton(context, right, e.rightBtnText, e.rightTextColorRes);
        // The divider between the buttons shows only when both buttons have text, because
        // setButton hides a button whose text is empty.
        dialog.findViewById(R.id.base_view_btn_line).setVisibility(
                left.getVisibility() == View.VISIBLE && right.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        // Click priority: in an input dialog inputClick gets the typed text, otherwise leftClick
        // runs, and with neither the dialog is dismissed. When a listener is set, the dialog stays
        // open unless that listener dismisses it.
        left.setOnClickListener(v -> {
            if (input && e.inputClick != null) e.inputClick.onLeft(et.getText().toString());
            else if (e.leftClick != null) e.leftClick.onClick(v);
            else dismissDialog();
        });
        right.setOnClickListener(v -> {
            if (input && e.inputClick != null) e.inputClick.onRight(et.getText().toString());
            else if (e.rightClick != null) e.rightClick.onClick(v);
            else dismissDialog();
        });
        // Bottom dialogs are pinned to the window bottom at full width and slide in; the other
        // dialogs keep the placement of the dialog_NoTitle style.
        if (bottom) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setWindowAnimations(R.style.Dialog_Anim_Bottom);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // Stored before show, so dismissDialog called from a button listener finds this dialog.
        sDialog = dialog;
        dialog.show();
    }

    private static void setText(TextView view, String text, int color, int sizeSp) {
        // Empty or null text hides the view. Colour 0 and a size of 0 or less keep the layout's
        // values, and setTextSize reads the size as sp.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        view.setText(text);
        if (color != 0) view.setTextColor(color);
        if (sizeSp > 0) view.setTextSize(sizeSp);
    }

    private static void setButton(Context context, TextView view, String text, int colorRes) {
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        view.setText(text);
        if (colorRes != 0) view.setTextColor(ContextCompat.getColor(context, colorRes));
    }

    public static void showLoading(Context context, String text, boolean cancelable) {
        // Replaces any loading dialog already showing. cancelable lets Back close it, but touches
        // outside never do.
        dismissLoading();
        sLoading = new Dialog(context, R.style.dialog_NoTitle);
        sLoading.setContentView(R.layout.base_dialog_loading);
        TextView tv = sLoading.findViewById(R.id.base_tv_loading);
        tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        tv.setText(text);
        sLoading.setCancelable(cancelable);
        sLoading.setCanceledOnTouchOutside(false);
        sLoading.show();
    }

    public static void dismissLoading() {
        if (sLoading != null && sLoading.isShowing()) sLoading.dismiss();
        sLoading = null;
    }
}
