/*
 * Registers the two activity routes of the device_list group. ARouter calls loadInto with its
 * route table the first time a path in this group is asked for. Each put maps a path string to the
 * activity that opens for it, with no parameter map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velrivik.devicelist.ui.scan.ActivityScanFail;
import com.velrivik.devicelist.ui.timing.TimingActivity;

import java.util.Map;

/** Route group "device_list", in the form arouter-compiler generates. */
public class ARouter$$Group$$device_list implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/device_list/ActivityScanFail", RouteMeta.build(RouteType.ACTIVITY, ActivityScanFail.class, "/device_list/activityscanfail", "device_list", null, -1, Integer.MIN_VALUE));
    atlas.put("/device_list/TimingActivity", RouteMeta.build(RouteType.ACTIVITY, TimingActivity.class, "/device_list/timingactivity", "device_list", null, -1, Integer.MIN_VALUE));
  }
}
