package com.velrivik.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.velrivik.devicelist.ui.HomeActivity;
import com.velrivik.messagecenter.ui.MessageCenterActivity;
import com.velrivik.roomba.device.ui.more.VolumeAdjustmentActivity;
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the app's screens. Routed screens are looked up in the ARouter route tables (the root
 * index and its groups, loaded here because ARouter's own dex scan does not run); the others are
 * opened by class.
 */
public class RouterRuler {
    private static final RouterRuler sInstance = new RouterRuler();
    private final Map<String, RouteMeta> mAtlas = new HashMap<>();

    private RouterRuler() {
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        new ARouter$$Root$$app().loadInto(groups);
        for (Class<? extends IRouteGroup> group : groups.values()) {
            try {
                group.newInstance().loadInto(mAtlas);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("route group " + group.getName(), e);
            }
        }
    }

    public static RouterRuler getInstance() {
        return sInstance;
    }

    private void navigation(Context context, String path, Bundle extras) {
        RouteMeta meta = mAtlas.get(path);
        if (meta == null) throw new IllegalArgumentException("no route " + path);
        start(context, new Intent(context, meta.getDestination()), extras);
    }

    private void start(Context context, Intent intent, Bundle extras) {
        if (extras != null) intent.putExtras(extras);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Login becomes the only screen of the task. */
    public void startLoginActivity(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, ActivityLogin.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        start(activity, intent, extras);
    }

    /** Home becomes the only screen of the task. */
    public void startHomeActivity(Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        start(activity, intent, null);
    }

    public void startMessageCenterActivity(Activity activity) {
        start(activity, new Intent(activity, MessageCenterActivity.class), null);
    }

    public void startRoombaActivity(Context context, String deviceId) {
        Bundle b = new Bundle();
        b.putString("deviceId", deviceId);
        start(context, new Intent(context, VolumeAdjustmentActivity.class), b);
    }

    public void startDeviceDetailActivity(Context context, String productId, String deviceId, String deviceJson) {
        Bundle b = new Bundle();
        b.putString("productId", productId);
        b.putString("deviceId", deviceId);
        b.putString("device", deviceJson);
        navigation(context, "/rn/RNPageActivity", b);
    }

    public void startAddDeviceActivity(Context context, boolean demo) {
        Bundle b = new Bundle();
        b.putBoolean("demo", demo);
        navigation(context, "/setupnet/ActivityAddDevice", b);
    }

    public void startScanFailActivity(Context context, String tips, int code, String title) {
        Bundle b = new Bundle();
        b.putString("tips", tips);
        b.putInt("code", code);
        b.putString("title", title);
        navigation(context, "/device_list/ActivityScanFail", b);
    }

    public void startNetBindFailActivity(Context context, String productId, String errorMsg) {
        Bundle b = new Bundle();
        b.putString("productId", productId);
        b.putString("errorMsg", errorMsg);
        navigation(context, "/setupnet/ActivityNetBindFail", b);
    }

    public void startNetFirstActivity(Context context, String productId, int lineType, String mac) {
        Bundle b = new Bundle();
        b.putString("productId", productId);
        b.putInt("lineType", lineType);
        b.putString("mac", mac);
        navigation(context, "/setupnet/ActivityNetFirst", b);
    }
}
