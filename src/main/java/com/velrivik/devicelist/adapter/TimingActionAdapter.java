/*
 * Binds each DataPointEntity of a timer to a row with a name text and a value text. The name
 * prefers the point attribute and falls back to the point name when the attribute is null or
 * empty. The value is resolved from the data value, its unit and the point's enum entries.
 */
package com.velrivik.devicelist.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velrivik.base.BaseRvHolder;
import com.velrivik.base.adapter.BaseRvAdapter;
import com.velrivik.tsmart.cloud.entity.DataPointEntity;
import com.velrivik.tsmart.devicelist.R;

import java.util.List;

/**
 * Actions of a timer: one row a data point, with its name and the value chosen for it.
 */
public class TimingActionAdapter extends BaseRvAdapter<DataPointEntity> {

    public TimingActionAdapter(@NonNull Context context, @NonNull List<DataPointEntity> beans) {
        super(context, beans);
    }

    @Override
    public int getLayoutViewId(int viewType) {
        return R.layout.device_list_item_timing_action;
    }

    @Override
    public void convert(BaseRvHolder holder, DataPointEntity bean, int position) {
        TextView tvName = holder.getView(R.id.tv_action_name);
        TextView tvValue = holder.getView(R.id.tv_action_value);
        tvName.setText(TextUtils.isEmpty(bean.getPointAttribute()) ? bean.getPointName() : bean.getPointAttribute());
        if (TextUtils.isEmpty(bean.getDataValue())) {
            // A null or empty data value shows the not-set text and skips the rest.
            tvValue.setText(R.string.device_list_not_set);
            return;
        }
        // An enum point shows the name of the chosen entry; any other point its value and unit.
        String value = bean.getDataValue() + (bean.getUnit() == null ? "" : bean.getUnit());
        if (bean.getDataPointEnums() != null) {
            for (var entry : bean.getDataPointEnums()) {
                // The loop does not stop at a match, so if several entries share the value, the
                // last one's name is shown. With no match, the value and unit stay.
                if (bean.getDataValue().equals(entry.getEntryValue())) {
                    value = entry.getEntryName();
                }
            }
        }
        tvValue.setText(value);
    }
}
