package com.velrivik.smartlib.adapter;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velrivik.base.BaseRvHolder;
import com.velrivik.base.adapter.BaseRvAdapter;
import com.velrivik.smartlib.R;
import com.velrivik.tsmart.cloud.entity.TBDevice;

import java.util.List;

/**
 * Device rows of a room page in the device picker: name, room and whether the device is reachable
 * (online in the cloud or over the mesh).
 */
public class RoomDeviceAdapter extends BaseRvAdapter<TBDevice> {

    public RoomDeviceAdapter(@NonNull Context context, @NonNull List<TBDevice> beans) {
        super(context, beans);
    }

    @Override
    public int getLayoutViewId(int viewType) {
        return R.layout.smart_item_room_device;
    }

    @Override
    public void convert(BaseRvHolder holder, TBDevice bean, int position) {
        TextView name = holder.getView(R.id.text_device_name);
        TextView status = holder.getView(R.id.text_device_status);
        name.setText(bean.getDeviceName());
        String room = bean.getRoomName() == null ? "" : bean.getRoomName() + " · ";
        status.setText(room + context.getString(bean.isOnline() || bean.isMeshOnline() ? R.string.smart_device_online : R.string.smart_device_offline));
    }
}
