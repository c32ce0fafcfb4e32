/*
 * Turns a cloud error into user text. The server message is preferred; otherwise code -1 and
 * 401/403 get their own texts and any other code is shown raw. showErrorDes toasts the result.
 */
package com.velrivik.base.utils;

import android.text.TextUtils;

/** Text for a failed cloud call: the cloud's own message, or one built from the code. */
public class CloudErrorDes {
    public static String getErrorDes(int code, String msg) {
        if (!TextUtils.isEmpty(msg)) return msg;
        if (code == -1) return "Network unavailable, please try again";
        if (code == 401 || code == 403) return "Login expired, please log in again";
        return "Request failed (" + code + ")";
    }

    public static void showErrorDes(int code, String msg) {
        ToastUtils.showToast(getErrorDes(code, msg));
    }
}
