/*
 * Holds the platform login configuration in static fields: init stores the context, sets up
 * logging and reads the WeChat and QQ ids from the application's manifest meta-data, and the two
 * getters then build each platform object once and return the cached instance. A getter called
 * before a successful init, or after release, logs an error and returns null.
 */
package com.velrivik.lib.authorize;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.velrivik.lib.authorize.platform.AuthorizePlatform;
import com.velrivik.lib.authorize.platform.QQAuthorizePlatform;
import com.velrivik.lib.authorize.platform.WeChatAuthorizePlatform;

public class AuthorizePlatformFactory {
    private static Context mContext;

    private static String WeChatAppId;
    private static String WeChatAppSecret;
    private static String QQAppId;

    private static WeChatAuthorizePlatform weChatPlatform;
    private static QQAuthorizePlatform QQPlatform;

    /**
     * A null context returns before any field changes, so values from an earlier init stay in
     * place.
     */
    public static void init(Context context, boolean isOpenLog) {
        if (context == null) {
            Logger.e("The initialized context is null, please check!!");
            return;
        }
        mContext = context;

        // One adapter at a time: a later init() replaces the one an earlier call added.
        Logger.clearLogAdapters();
        // Each log line shows thread info and two method frames, offset by one, under the tag
        // Topband.
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder().showThreadInfo(true).methodCount(2).methodOffset(1).tag("Topband").build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy){
            // isOpenLog turns all output through this adapter on or off.
            @Override public boolean isLoggable(int priority, @Nullable String tag) {
                return isOpenLog;
            }
        });

        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                // Bundle.getString yields null for a missing key or for a value the manifest
                // stored as a number, and that null later makes getWeChatPlatform return null.
                WeChatAppId = appInfo.metaData.getString("WeChat_AppId");
                WeChatAppSecret = appInfo.metaData.getString("WeChat_AppSecret");
                // QQ_AppId is read as an integer; a missing key leaves it unset.
                QQAppId = appInfo.metaData.containsKey("QQ_AppId") ? String.valueOf(appInfo.metaData.getInt("QQ_AppId")) : null;
                Logger.i("AuthorizePlatformFactory init,WeChat_AppId:" + WeChatAppId + ";QQ_AppId:" + QQAppId);
            } else {
                Logger.e("AndroidManifest.xml need to add: <application > <meta-data  android:name=\"WeChat_AppId\"  android:value=\"xxxx\"/>  <meta-data  android:name=\"QQ_AppId\"  android:value=\"xxxx\"/> </application>");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * This clears the cached platforms too, so the next init followed by a getter builds new ones
     * with the new ids.
     */
    public static void release() {
        mContext = null;
        WeChatAppId = null;
        WeChatAppSecret = null;
        QQAppId = null;
        weChatPlatform = null;
        QQPlatform = null;
    }

    public static AuthorizePlatform getQQPlatform() {
        if (mContext == null || TextUtils.isEmpty(QQAppId)) {
            Logger.e("Uninitialized error,Please call \" AuthorizePlatformFactory.init() \" first!!");
            return null;
        } else {
            // The platform is created once; a later init with a different id does not replace it
            // unless release runs first.
            if (QQPlatform == null) {
                QQPlatform = new QQAuthorizePlatform(mContext, QQAppId);
            }
            return QQPlatform;
        }
    }

    public static AuthorizePlatform getWeChatPlatform() {
        if (mContext == null || TextUtils.isEmpty(WeChatAppId) || TextUtils.isEmpty(WeChatAppSecret)) {
            Logger.e("Uninitialized error,Please call \" AuthorizePlatformFactory.init() \" first!!");
            return null;
        } else {
            if (weChatPlatform == null) {
                weChatPlatform = new WeChatAuthorizePlatform(mContext, WeChatAppId, WeChatAppSecret);
            }
            return weChatPlatform;
        }
    }
}
