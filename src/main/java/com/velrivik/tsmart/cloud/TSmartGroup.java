/*
 * Sends device-group requests to the cloud and keeps no state. groupDetail reads one group by id,
 * and groupDeviceControl posts a command map for the whole group.
 */
package com.velrivik.tsmart.cloud;

import com.velrivik.tsmart.cloud.entity.TBGroup;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;

import java.util.Map;

/** Device groups: details and group control. */
public class TSmartGroup extends CloudApi {

    public void groupDetail(String groupId, HttpFormatCallback<TBGroup> callback) {
        get(HttpUrl.GROUP_DETAIL, params("groupId", groupId), callback);
    }

    /** cmd: point name -> value for every device of the group; meshOnline 1 when the phone's mesh already sent it. */
    public void groupDeviceControl(String groupId, Map<String, Object> cmd, int meshOnline, HttpFormatCallback<?> callback) {
        // meshOnline is sent as the int given; this method does not check that it is 0 or 1.
        post(HttpUrl.GROUP_DEVICE_CONTROL, params("groupId", groupId, "cmd", cmd, "meshOnline", meshOnline), callback);
    }
}
