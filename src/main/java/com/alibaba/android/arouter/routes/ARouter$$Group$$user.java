/*
 * Fills the user group's route table with its one entry, which maps /user/ActivityUserGuide to
 * ActivityUserGuide. ARouter calls loadInto only when a path in this group is first requested.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velrivik.tsmart.user.ui.personalcenter.ActivityUserGuide;

import java.util.Map;

/** Route group "user", in the form arouter-compiler generates. */
public class ARouter$$Group$$user implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/user/ActivityUserGuide", RouteMeta.build(RouteType.ACTIVITY, ActivityUserGuide.class, "/user/activityuserguide", "user", null, -1, Integer.MIN_VALUE));
  }
}
