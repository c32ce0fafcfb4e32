package com.velrivik.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.BaseRvHolder;
import com.velrivik.base.R;
import com.velrivik.tsmart.cloud.entity.TBDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of ConfigMeshDeviceDialog: each device (keyed by its deviceUid, the local id the mesh
 * reports) shows "Configuring", "Success" or "Failed" as results arrive.
 */
public class ConfigMeshDeviceListAdapter extends RecyclerView.Adapter<BaseRvHolder> {
    private final Context mContext;
    private final List<TBDevice> mData;
    private final Map<String, Boolean> mResults = new HashMap<>();

    public ConfigMeshDeviceListAdapter(Context context, List<TBDevice> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public BaseRvHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseRvHolder(LayoutInflater.from(mContext).inflate(R.layout.base_item_config_mesh_device, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRvHolder holder, int position) {
        TBDevice device = mData.get(position);
        holder.<TextView>getView(R.id.base_tv_device_name).setText(device.getDeviceName());
        Boolean result = mResults.get(device.getDeviceUid());
        TextView state = holder.getView(R.id.base_tv_config_state);
        state.setText(result == null ? R.string.base_config_ing : result ? R.string.base_config_success : R.string.base_config_fail);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void addConfigResult(String id, boolean success) {
        mResults.put(id, success);
        notifyDataSetChanged();
    }

    public boolean allConfigFinish() {
        for (TBDevice device : mData) {
            if (!mResults.containsKey(device.getDeviceUid())) return false;
        }
        return true;
    }

    public boolean isAllFail() {
        for (TBDevice device : mData) {
            if (!Boolean.FALSE.equals(mResults.get(device.getDeviceUid()))) return false;
        }
        return true;
    }

    public List<String> getFailDeviceIds() {
        List<String> ids = new ArrayList<>();
        for (TBDevice device : mData) {
            if (Boolean.FALSE.equals(mResults.get(device.getDeviceUid()))) ids.add(device.getDeviceUid());
        }
        return ids;
    }

    public void clearConfigResult() {
        mResults.clear();
    }
}
