/*
 * Stand-in for the WeChat sign-in SDK. The real SDK asks the WeChat client app for an auth code
 * and trades it, with the app secret, for the account's openId and token. No WeChat client is
 * installed here, so isClientValid() is false and a sign-in ends in onError(ERROR_NO_CLIENT).
 */
package com.velrivik.lib.authorize.platform;

import android.app.Activity;
import android.content.Context;

import com.velrivik.lib.authorize.interfaces.IAuthorizeLoginCallback;

public class WeChatAuthorizePlatform extends AuthorizePlatform {
    public WeChatAuthorizePlatform(Context context, String appId, String appSecret) {
        // The secret is only needed to trade an auth code, which never comes here.
        super(context, appId);
    }

    @Override
    protected String getClientPackage() {
        return "com.tencent.mm";
    }

    @Override
    public void doAuthorize(Activity activity, IAuthorizeLoginCallback callback) {
        // Nothing here can trade an auth code for app id mAppId: no client, no sign-in server.
        callback.onError(ERROR_NO_CLIENT, "WeChat client not available for app " + mAppId);
    }
}
