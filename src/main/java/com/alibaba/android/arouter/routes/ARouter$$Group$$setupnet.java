/*
 * Fills a caller-supplied map with seven activity routes for the setupnet group. Each key is a
 * mixed-case path, and its RouteMeta stores the same path lowercased.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velrivik.setupnet.ui.ActivityAddDevice;
import com.velrivik.setupnet.ui.ActivityNetBindFail;
import com.velrivik.setupnet.ui.ActivityNetFirst;
import com.velrivik.setupnet.ui.HoneycombActivity;
import com.velrivik.setupnet.ui.HoneycombBindActivity;
import com.velrivik.setupnet.ui.JHZXBindActivity;
import com.velrivik.setupnet.ui.bluetooth.BluetoothResetActivity;

import java.util.Map;

/**
 * Holds no state; loadInto only writes into the map it is given.
 */
public class ARouter$$Group$$setupnet implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Each put replaces any entry already under that key, so a second call still leaves seven
    // entries. For example, /setupnet/ActivityAddDevice is stored with path
    // /setupnet/activityadddevice. The null means no declared parameter types; -1 is the priority
    // and Integer.MIN_VALUE the extra value.
    atlas.put("/setupnet/ActivityAddDevice", RouteMeta.build(RouteType.ACTIVITY, ActivityAddDevice.class, "/setupnet/activityadddevice", "setupnet", null, -1, Integer.MIN_VALUE));
    atlas.put("/setupnet/ActivityNetBindFail", RouteMeta.build(RouteType.ACTIVITY, ActivityNetBindFail.class, "/setupnet/activitynetbindfail", "setupnet", null, -1, Integer.MIN_VALUE));
    atlas.put("/setupnet/ActivityNetFirst", RouteMeta.build(RouteType.ACTIVITY, ActivityNetFirst.class, "/setupnet/activitynetfirst", "setupnet", null, -1, Integer.MIN_VALUE));
    atlas.put("/setupnet/BluetoothResetActivity", RouteMeta.build(RouteType.ACTIVITY, BluetoothResetActivity.class, "/setupnet/bluetoothresetactivity", "setupnet", null, -1, Integer.MIN_VALUE));
    atlas.put("/setupnet/HoneycombActivity", RouteMeta.build(RouteType.ACTIVITY, HoneycombActivity.class, "/setupnet/honeycombactivity", "setupnet", null, -1, Integer.MIN_VALUE));
    atlas.put("/setupnet/HoneycombBindActivity", RouteMeta.build(RouteType.ACTIVITY, HoneycombBindActivity.class, "/setupnet/honeycombbindactivity", "setupnet", null, -1, Integer.MIN_VALUE));
    // A new route here must repeat the setupnet group string, which matches the first segment of
    // its path.
    atlas.put("/setupnet/JHZXBindActivity", RouteMeta.build(RouteType.ACTIVITY, JHZXBindActivity.class, "/setupnet/jhzxbindactivity", "setupnet", null, -1, Integer.MIN_VALUE));
  }
}
