/*
 * Fills the rn group's route table with its one entry, which maps /rn/RNPageActivity to
 * RNDeviceDetailActivity. ARouter calls loadInto only when a path in this group is first
 * requested.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velrivik.lib.rn.ui.RNDeviceDetailActivity;

import java.util.Map;

/** Route group "rn", in the form arouter-compiler generates. */
public class ARouter$$Group$$rn implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/rn/RNPageActivity", RouteMeta.build(RouteType.ACTIVITY, RNDeviceDetailActivity.class, "/rn/rnpageactivity", "rn", null, -1, Integer.MIN_VALUE));
  }
}
