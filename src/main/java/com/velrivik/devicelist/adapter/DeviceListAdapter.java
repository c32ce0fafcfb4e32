/*
 * Binds each device in the list to one row, showing its image, name, room, online status, a "new"
 * badge and a quick on/off icon. A selection mode, switched with setOperation, shows a checkbox
 * per row and hides the on/off icon. Which rows are checked is read from the map passed to the
 * constructor, keyed by device id; the adapter keeps that caller's map by reference. So changes
 * the caller makes to it appear the next time rows are bound.
 */
package com.velrivik.devicelist.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velrivik.base.BaseRvHolder;
import com.velrivik.base.adapter.BaseRvAdapter;
import com.velrivik.base.utils.SPHelper;
import com.velrivik.tsmart.cloud.entity.LineTypeEnum;
import com.velrivik.tsmart.cloud.entity.TBAttributeRec;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.devicelist.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 设备列表适配器
 */

public class DeviceListAdapter extends BaseRvAdapter<TBDevice> {

    /**
     * Selected devices keyed by device id; only membership is checked here, the stored values are
     * never read.
     */
    private Map<String, TBDevice> map;
    private boolean isOperation = false;

    public DeviceListAdapter(@NonNull Context context, @NonNull List<TBDevice> beans, @NonNull Map<String, TBDevice> map) {
        super(context, beans);
        this.map = map;
    }

    /**
     * Rebinds every row, because the checkbox and on/off icon visibility of every row depend on
     * this flag.
     */
    public void setOperation(boolean operation) {
        isOperation = operation;
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutViewId(int viewType) {
        return R.layout.device_list_item_device_list;
    }

    @Override
    public void convert(BaseRvHolder holder, TBDevice bean, int position) {

        ImageView ivDeviceImage = holder.getView(R.id.iv_device_list_item_device_image);

        TextView tvDeviceName = holder.getView(R.id.tv_device_list_device_name);
        TextView tvDeviceStatus = holder.getView(R.id.tv_device_list_device_status);

        ImageView ivNew = holder.getView(R.id.iv_device_list_new);

        TextView tvRoomName = holder.getView(R.id.text_room_name);
        View line = holder.getView(R.id.line);
        CheckBox checkBox = holder.getView(R.id.cb_device);
        ImageView onoff = holder.getView(R.id.image_onoff);
        View vOnline = holder.getView(R.id.v_online);

        // The badge shows only when both ids are non-empty and the stored uid string contains the
        // device uid as a substring; for example, a stored "abc,def" matches the device "def".
        if (!TextUtils.isEmpty(SPHelper.getDeviceUid()) && !TextUtils.isEmpty(bean.getDeviceUid())) {
            if (SPHelper.getDeviceUid().contains(bean.getDeviceUid())) {
                ivNew.setVisibility(View.VISIBLE);
            } else {
                ivNew.setVisibility(View.GONE);
            }
        } else {
            ivNew.setVisibility(View.GONE);
        }

        checkBox.setVisibility(isOperation ? View.VISIBLE : View.GONE);
        checkBox.setChecked(map.containsKey(bean.getDeviceId()));
        // Tapping the box itself does not toggle it, so its checked state comes only from the map
        // on each bind.
        checkBox.setClickable(false);

        //判断状态
        if (isOperation || !bean.getOnoff() || !(bean.isOnline() || bean.isMeshOnline())) {
            // Hidden in selection mode, when the device has no on/off switch, or when it is
            // neither directly nor mesh online.
            onoff.setVisibility(View.GONE);
        } else {
            onoff.setVisibility(View.VISIBLE);
        }

        Map<String, TBAttributeRec> attribute = bean.getQuickSwichConfigDataMap();
        Map<String, TBAttributeRec> pointData = bean.getPointDataMap();
        if (null != attribute) {
            Iterator<Map.Entry<String, TBAttributeRec>> iterator = attribute.entrySet().iterator();
            // Only the first entry of the quick-switch config is used; a live value in the point
            // data for that key overrides the config's own value.
            if (iterator.hasNext()) {
                Map.Entry<String, TBAttributeRec> entry = iterator.next();
                onoff.setSelected(pointData.containsKey(entry.getKey()) ? pointData.get(entry.getKey()).getAsBoolean() : entry.getValue().getAsBoolean());
            }
        }

        tvRoomName.setText(bean.getRoomName());
        tvDeviceName.setText(bean.getDeviceName());

        // Paths ending in "_icon" are looked up as drawable resource names in this app's package
        // rather than loaded as URLs or files.
        if (!TextUtils.isEmpty(bean.getImagePath()) && bean.getImagePath().endsWith("_icon")) {
            int resId = context.getResources().getIdentifier(bean.getImagePath(), "drawable", context.getPackageName());
            Glide.with(context).load(Integer.valueOf(resId)).into(ivDeviceImage);
        } else {
            Glide.with(context).load(bean.getImagePath())
                    .apply(RequestOptions.errorOf(R.drawable.home_equipmentdefault_image1))
                    .apply(RequestOptions.placeholderOf(R.drawable.home_equipmentdefault_image1))
                    .into(ivDeviceImage);
        }

        //判断是否离线
        if (bean.isOnline() || bean.isMeshOnline()) {
            // Being reachable over the mesh counts as online, just as a direct connection does.
            tvDeviceStatus.setText(R.string.device_text_for_status_on_line);
            tvDeviceStatus.setSelected(true);
            vOnline.setVisibility(View.GONE);
        } else {
            tvDeviceStatus.setText(R.string.device_text_for_status_off_line);
            tvDeviceStatus.setSelected(false);
            vOnline.setVisibility(View.VISIBLE);
        }

        // Bluetooth devices show no status text and no offline marker, overriding what the online
        // check above just set.
        if (bean.getLineType() != LineTypeEnum.BLUETOOTH.getValue())
            tvDeviceStatus.setVisibility(View.VISIBLE);
        else {
            vOnline.setVisibility(View.GONE);
            tvDeviceStatus.setVisibility(View.GONE);
        }

        // Runs last because it reads the status visibility set just above; the divider appears
        // only when both room name and status are shown.
        if (TextUtils.isEmpty(bean.getRoomName()) || tvDeviceStatus.getVisibility() == View.GONE)
            line.setVisibility(View.GONE);
        else
            line.setVisibility(View.VISIBLE);

    }
}
