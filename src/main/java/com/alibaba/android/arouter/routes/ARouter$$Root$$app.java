/*
 * Maps each route group name to the class whose own loadInto fills that group's paths. ARouter can
 * then load a group's table only when a path in it is first needed.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/** Root index of the app's route groups, in the form arouter-compiler generates. */
public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("device_list", ARouter$$Group$$device_list.class);
    routes.put("rn", ARouter$$Group$$rn.class);
    routes.put("setupnet", ARouter$$Group$$setupnet.class);
    routes.put("user", ARouter$$Group$$user.class);
  }
}
