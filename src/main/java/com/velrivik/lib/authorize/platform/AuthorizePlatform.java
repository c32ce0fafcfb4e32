/*
 * Base for each sign-in service: a subclass names its client package and implements doAuthorize,
 * while isClientValid checks that the client is installed.
 */
package com.velrivik.lib.authorize.platform;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.velrivik.lib.authorize.interfaces.IAuthorizeLoginCallback;

/**
 * A third-party sign-in service. Its sign-in runs through the service's own client app, so a
 * platform is usable only when that client is installed.
 */
public abstract class AuthorizePlatform {
    /** Error code passed to onError when the client app is missing. */
    public static final int ERROR_NO_CLIENT = -1;

    protected final Context mContext;
    protected final String mAppId;

    protected AuthorizePlatform(Context context, String appId) {
        // The application context is kept rather than the given one, so a long-lived platform does
        // not hold on to an Activity.
        mContext = context.getApplicationContext();
        mAppId = appId;
    }

    /** Package name of the service's client app. */
    protected abstract String getClientPackage();

    public boolean isClientValid() {
        try {
            // Only whether the package exists matters: a NameNotFoundException from the package
            // manager means it is not installed, giving false.
            mContext.getPackageManager().getPackageInfo(getClientPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public abstract void doAuthorize(Activity activity, IAuthorizeLoginCallback callback);
}
