package com.velrivik.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velrivik.base.R;
import com.velrivik.base.view.DialogCommonEntity;

/**
 * The app's common dialogs: a centred tip, a bottom tip and an input dialog (one current dialog;
 * showing another closes it) and a loading dialog.
 */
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

    private static void show(Context context, DialogCommonEntity entity, boolean bottom, boolean input) {
        dismissDialog();
        Dialog dialog = new Dialog(context, R.style.dialog_NoTitle);
        dialog.setContentView(R.layout.base_dialog_common);
        dialog.setCancelable(entity.getCancelable());
        dialog.setCanceledOnTouchOutside(entity.getCanceledOnTouchOutside());
        dialog.setOnDismissListener(entity.getDismissListener());

        TextView title = dialog.findViewById(R.id.tv_title);
        setText(title, entity.getTitle(), entity.getTitleColor(), entity.getTitleSize());
        TextView msg = dialog.findViewById(R.id.base_tv_msg);
        setText(msg, entity.getMsg(), entity.getMsgColor(), entity.getMsgSize());
        msg.setGravity(entity.getMsgGravity() == 0 ? Gravity.CENTER : entity.getMsgGravity());

        EditText et = dialog.findViewById(R.id.base_et_input);
        if (input) {
            et.setVisibility(View.VISIBLE);
            et.setText(entity.getInput());
            et.setHint(entity.getInputHint());
            if (entity.getInputColor() != 0) et.setTextColor(entity.getInputColor());
            if (entity.getInputHintColor() != 0) et.setHintTextColor(entity.getInputHintColor());
            if (entity.getInputMaxLength() > 0) {
                et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(entity.getInputMaxLength())});
            }
            et.setSelection(et.getText().length());
        }

        TextView left = dialog.findViewById(R.id.base_tv_left_btn);
        TextView right = dialog.findViewById(R.id.base_tv_right_btn);
        setButton(context, left, entity.getLeftBtnText(), entity.getLeftTextColorRes());
        setButton(context, right, entity.getRightBtnText(), entity.getRightTextColorRes());
        dialog.findViewById(R.id.base_view_btn_line).setVisibility(
                left.getVisibility() == View.VISIBLE && right.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        left.setOnClickListener(v -> {
            if (input && entity.getInputClick() != null) {
                entity.getInputClick().onLeft(et.getText().toString());
            } else if (entity.getLeftClick() != null) {
                entity.getLeftClick().onClick(v);
            } else {
                dismissDialog();
            }
        });
        right.setOnClickListener(v -> {
            if (input && entity.getInputClick() != null) {
                entity.getInputClick().onRight(et.getText().toString());
            } else if (entity.getRightClick() != null) {
                entity.getRightClick().onClick(v);
            } else {
                dismissDialog();
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            if (bottom) {
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.Dialog_Anim_Bottom);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
        sDialog = dialog;
        dialog.show();
    }

    private static void setText(TextView view, String text, int color, int sizeSp) {
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        view.setText(text);
        if (color != 0) view.setTextColor(color);
        if (sizeSp > 0) view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    private static void setButton(Context context, TextView view, String text, int colorRes) {
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        view.setText(text);
        if (colorRes != 0) view.setTextColor(ContextCompat.getColor(context, colorRes));
    }

    /** Shows the loading dialog (replacing one already shown), with the text when not empty. */
    public static void showLoading(Context context, String text, boolean cancelable) {
        dismissLoading();
        Dialog dialog = new Dialog(context, R.style.dialog_NoTitle);
        dialog.setContentView(R.layout.base_dialog_loading);
        TextView tv = dialog.findViewById(R.id.base_tv_loading);
        tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        tv.setText(text);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        sLoading = dialog;
        dialog.show();
    }

    public static void dismissLoading() {
        if (sLoading != null && sLoading.isShowing()) sLoading.dismiss();
        sLoading = null;
    }
}
