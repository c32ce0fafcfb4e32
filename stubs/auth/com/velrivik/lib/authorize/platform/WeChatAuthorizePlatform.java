/*
 * Stand-in for the WeChat sign-in SDK. The real SDK asks the WeChat client app for an auth code
 * and trades it, with the app secret, for the account's openId and token. No WeChat client is
 * installed here: the client counts as present only when the system property tsmart.wechat.account
 * names the account signed into it ("openId,token,nickname"), and a sign-in then answers with that
 * account. Without it isClientValid() follows the installed packages and a sign-in ends in
 * onError(ERROR_NO_CLIENT).
 */
package com.velrivik.lib.authorize.platform;

import android.app.Activity;
import android.content.Context;

import com.velrivik.lib.authorize.interfaces.IAuthorizeLoginCallback;
import com.velrivik.lib.authorize.interfaces.IUserInfo;

import java.util.Arrays;

public class WeChatAuthorizePlatform extends AuthorizePlatform {
    private static final String ACCOUNT = "tsmart.wechat.account";

    public WeChatAuthorizePlatform(Context context, String appId, String appSecret) {
        // The secret is only needed to trade an auth code, which the set account stands for here.
        super(context, appId);
    }

    @Override
    protected String getClientPackage() {
        return "com.tencent.mm";
    }

    @Override
    public boolean isClientValid() {
        return System.getProperty(ACCOUNT) != null || super.isClientValid();
    }

    @Override
    public void doAuthorize(Activity activity, IAuthorizeLoginCallback callback) {
        String account = System.getProperty(ACCOUNT);
        if (account == null) {
            // Nothing here can trade an auth code for app id mAppId: no client, no sign-in server.
            callback.onError(ERROR_NO_CLIENT, "WeChat client not available for app " + mAppId);
            return;
        }
        String[] a = Arrays.copyOf(account.split(",", 3), 3);
        callback.onComplete(new IUserInfo() {
            @Override
            public String getOpenId() {
                return a[0];
            }

            @Override
            public String getToken() {
                return a[1];
            }

            @Override
            public String getNickname() {
                return a[2];
            }
        });
    }
}
