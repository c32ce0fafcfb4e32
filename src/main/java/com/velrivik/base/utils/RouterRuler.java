/*
 * Launches the app's screens. The constructor reads the ARouter root index to find each group
 * class, creates every group and merges their path-to-RouteMeta entries into mAtlas, so route can
 * look up a destination class by its path. Login, home, message and Roomba screens are opened by
 * direct class reference. Every launch goes through start, which adds a new-task flag when the
 * context is not an activity.
 */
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
 * Opens the app's screens: routed ones through the ARouter route tables (root index and groups,
 * loaded here since ARouter's own dex scan does not run), the others by class.
 */
public class RouterRuler {
    private static final RouterRuler sInstance = new RouterRuler();
    /**
     * Maps each route path to its metadata for all groups; it is filled once in the constructor
     * and only read after that.
     */
    private final Map<String, RouteMeta> mAtlas = new HashMap<>();

    private RouterRuler() {
        // The root index maps each group name to its group class. Loading all groups up front
        // makes every route known before the first launch.
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        new ARouter$$Root$$app().loadInto(groups);
        try {
            for (Class<? extends IRouteGroup> group : groups.values()) group.newInstance().loadInto(mAtlas);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so a group that cannot be created makes
            // the initialisation of RouterRuler itself fail.
            throw new IllegalStateException(e);
        }
    }

    public static RouterRuler getInstance() {
        return sInstance;
    }

    private Intent route(Context context, String path) {
        // path must be a route path registered in one of the loaded groups.
        return new Intent(context, mAtlas.get(path).getDestination());
    }

    private void start(Context context, Intent intent) {
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK; an
        // activity context keeps the caller's task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void startLoginActivity(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, ActivityLogin.class);
        if (extras != null) intent.putExtras(extras);
        // NEW_TASK with CLEAR_TASK finishes every activity in the task, so login becomes the only
        // screen; extras, when given, are copied onto the intent.
        start(activity, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public void startHomeActivity(Activity activity) {
        // The same clearing flags make home the only screen in its task.
        start(activity, new Intent(activity, HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public void startMessageCenterActivity(Activity activity) {
        start(activity, new Intent(activity, MessageCenterActivity.class));
    }

    public void startRoombaActivity(Context context, String deviceId) {
        start(context, new Intent(context, VolumeAdjustmentActivity.class).putExtra("deviceId", deviceId));
    }

    public void startDeviceDetailActivity(Context context, String productId, String deviceId, String deviceJson) {
        start(context, route(context, "/rn/RNPageActivity").putExtra("productId", productId)
                .putExtra("deviceId", deviceId).putExtra("device", deviceJson));
    }

    public void startAddDeviceActivity(Context context, boolean demo) {
        start(context, route(context, "/setupnet/ActivityAddDevice").putExtra("demo", demo));
    }

    public void startScanFailActivity(Context context, String tips, int code, String title) {
        start(context, route(context, "/device_list/ActivityScanFail").putExtra("tips", tips)
                .putExtra("code", code).putExtra("title", title));
    }

    public void startNetBindFailActivity(Context context, String productId, String errorMsg) {
        start(context, route(context, "/setupnet/ActivityNetBindFail").putExtra("productId", productId)
                .putExtra("errorMsg", errorMsg));
    }

    public void startNetFirstActivity(Context context, String productId, int lineType, String mac) {
        start(context, route(context, "/setupnet/ActivityNetFirst").putExtra("productId", productId)
                .putExtra("lineType", lineType).putExtra("mac", mac));
    }
}
