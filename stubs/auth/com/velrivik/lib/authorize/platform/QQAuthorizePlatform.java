/*
 * Stand-in for the QQ sign-in SDK. The real SDK hands the request to the QQ client app and returns
 * the account (a QQUserInfo) it answers with. No QQ client is installed here, so isClientValid()
 * is false and a sign-in ends in onError(ERROR_NO_CLIENT).
 */
package com.velrivik.lib.authorize.platform;

import android.app.Activity;
import android.content.Context;

import com.velrivik.lib.authorize.interfaces.IAuthorizeLoginCallback;

public class QQAuthorizePlatform extends AuthorizePlatform {

    public QQAuthorizePlatform(Context context, String appId) {
        super(context, appId);
    }

    @Override
    protected String getClientPackage() {
        return "com.tencent.mobileqq";
    }

    @Override
    public void doAuthorize(Activity activity, IAuthorizeLoginCallback callback) {
        // Nothing here can answer the request for app id mAppId: no client, no sign-in server.
        callback.onError(ERROR_NO_CLIENT, "QQ client not available for app " + mAppId);
    }
}
