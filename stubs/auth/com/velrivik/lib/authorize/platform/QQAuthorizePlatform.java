/*
 * Stand-in for the QQ sign-in SDK. The real SDK hands the request to the QQ client app and returns
 * the account (a QQUserInfo) it answers with. No QQ client is installed here: the client counts as
 * present only when the system property tsmart.qq.account names the account signed into it
 * ("openId,token,nickname"), and a sign-in then answers with that account. Without it
 * isClientValid() follows the installed packages and a sign-in ends in onError(ERROR_NO_CLIENT).
 */
package com.velrivik.lib.authorize.platform;

import android.app.Activity;
import android.content.Context;

import com.velrivik.lib.authorize.entity.QQUserInfo;
import com.velrivik.lib.authorize.interfaces.IAuthorizeLoginCallback;

import java.util.Arrays;

public class QQAuthorizePlatform extends AuthorizePlatform {
    private static final String ACCOUNT = "tsmart.qq.account";

    public QQAuthorizePlatform(Context context, String appId) {
        super(context, appId);
    }

    @Override
    protected String getClientPackage() {
        return "com.tencent.mobileqq";
    }

    @Override
    public boolean isClientValid() {
        return System.getProperty(ACCOUNT) != null || super.isClientValid();
    }

    @Override
    public void doAuthorize(Activity activity, IAuthorizeLoginCallback callback) {
        String account = System.getProperty(ACCOUNT);
        if (account == null) {
            // Nothing here can answer the request for app id mAppId: no client, no sign-in server.
            callback.onError(ERROR_NO_CLIENT, "QQ client not available for app " + mAppId);
            return;
        }
        String[] a = Arrays.copyOf(account.split(",", 3), 3);
        callback.onComplete(new QQUserInfo(a[0], a[1], a[2]));
    }
}
