/*
 * Tracks a configuration result for each device row. addConfigResult stores a result by deviceUid
 * and redraws the rows. The other methods compare the results with the current beans to tell when
 * every device is done, which ones failed and whether all of them failed.
 */
package com.velrivik.base.adapter;

import android.content.Context;
import android.widget.TextView;

import com.velrivik.base.BaseRvHolder;
import com.velrivik.base.R;
import com.velrivik.tsmart.cloud.entity.TBDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Rows of ConfigMeshDeviceDialog: each device (keyed by deviceUid, the mesh's local id) shows its result. */
public class ConfigMeshDeviceListAdapter extends BaseRvAdapter<TBDevice> {
    /**
     * Maps deviceUid to its result; a missing key means the device is still configuring.
     */
    private final Map<String, Boolean> mResults = new HashMap<>();

    public ConfigMeshDeviceListAdapter(Context context, List<TBDevice> data) {
        super(context, data);
    }

    @Override
    public int getLayoutViewId(int viewType) {
        return R.layout.base_item_config_mesh_device;
    }

    @Override
    public void convert(BaseRvHolder holder, TBDevice device, int position) {
        holder.<TextView>getView(R.id.base_tv_device_name).setText(device.getDeviceName());
        Boolean result = mResults.get(device.getDeviceUid());
        holder.<TextView>getView(R.id.base_tv_config_state).setText(result == null ? R.string.base_config_ing
                : result ? R.string.base_config_success : R.string.base_config_fail);
    }

    public void addConfigResult(String id, boolean success) {
        // A later result for the same id overwrites the earlier one.
        mResults.put(id, success);
        notifyDataSetChanged();
    }

    public boolean allConfigFinish() {
        for (TBDevice device : beans) {
            if (!mResults.containsKey(device.getDeviceUid())) return false;
        }
        return true;
    }

    public boolean isAllFail() {
        // With an empty list, 0 failures equals 0 devices, so this returns true.
        return getFailDeviceIds().size() == beans.size();
    }

    public List<String> getFailDeviceIds() {
        List<String> ids = new ArrayList<>();
        for (TBDevice device : beans) {
            if (Boolean.FALSE.equals(mResults.get(device.getDeviceUid()))) ids.add(device.getDeviceUid());
        }
        return ids;
    }

    public void clearConfigResult() {
        // No redraw here, so rows show the old results until the next notify.
        mResults.clear();
    }
}
