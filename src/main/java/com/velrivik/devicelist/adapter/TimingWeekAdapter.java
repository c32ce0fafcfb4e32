/*
 * Binds each WeekEntity to a cell whose selected state mirrors the entity's select flag.
 */
package com.velrivik.devicelist.adapter;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velrivik.base.BaseRvHolder;
import com.velrivik.base.adapter.BaseRvAdapter;
import com.velrivik.base.bean.WeekEntity;
import com.velrivik.tsmart.devicelist.R;

import java.util.List;

/**
 * Repeat days of a timer: one cell a weekday; a tap on a cell toggles that day.
 */
public class TimingWeekAdapter extends BaseRvAdapter<WeekEntity> {

    public TimingWeekAdapter(@NonNull Context context, @NonNull List<WeekEntity> beans) {
        super(context, beans);
    }

    @Override
    public int getLayoutViewId(int viewType) {
        return R.layout.device_list_item_timing_week;
    }

    @Override
    public void convert(BaseRvHolder holder, WeekEntity bean, int position) {
        TextView tvWeek = holder.getView(R.id.tv_week);
        tvWeek.setText(bean.getWeek());
        tvWeek.setSelected(bean.isSelect());
        // A tap flips the flag on the bean itself and sets the view's state directly, without
        // notifying the adapter, so the list's beans always hold the current choice. The listener
        // is set again on every bind, so a recycled cell toggles the bean it now shows.
        tvWeek.setOnClickListener(v -> {
            bean.setSelect(!bean.isSelect());
            tvWeek.setSelected(bean.isSelect());
        });
    }
}
