/*
 * Shows a non-cancelable, full-width dialog listing mesh devices being configured, with confirm
 * and retry buttons. The list goes to ConfigMeshDeviceListAdapter in onCreate, and outside code
 * reports each device's outcome through updateResult. Confirm stays disabled until the adapter
 * says every device has finished. Retry hands the failed ids back to a listener. updateData swaps
 * in a new device list and resets the recorded results and the fail views.
 */
package com.velrivik.base.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.R;
import com.velrivik.base.adapter.ConfigMeshDeviceListAdapter;
import com.velrivik.tsmart.cloud.entity.TBDevice;

import java.util.List;

public class ConfigMeshDeviceDialog extends Dialog implements View.OnClickListener {
    /**
     * The same list is given to the adapter in initView and refilled in place by updateData, so it
     * must be a mutable list.
     */
    private List<TBDevice> mData;
    private TextView tvConfirm;
    private OnConfirmListener mOnConfirmListener;
    private OnRetryListener mOnRetryListener;
    private ConfigMeshDeviceListAdapter adapter;
    private RecyclerView rcvDeviceList;
    private TextView tvTitle, tvRetry;
    private String title;
    private View failLine;
    private TextView tvAddFailTips;

    public interface OnConfirmListener {
        void onConfirm(Boolean isAllFail, List<String> failDeviceIds);
    }

    public interface OnRetryListener {
        void onRetry(List<String> failDeviceIds);
    }

    /**
     * With no title given, initView keeps whatever title text the layout supplies.
     */
    public ConfigMeshDeviceDialog(@NonNull Context context, List<TBDevice> mData) {
        super(context, R.style.dialog_NoTitle);
        this.mData = mData;
    }

    public ConfigMeshDeviceDialog(@NonNull Context context, @NonNull String title, List<TBDevice> mData) {
        super(context, R.style.dialog_NoTitle);
        this.mData = mData;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_config_mesh_device);
        initView();
        initListener();
        // Back presses and outside touches are ignored, so the confirm button is the only way this
        // dialog closes itself.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The window attributes are changed after setContentView so the dialog spans the screen
        // width and fits its content height.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
    }

    private void initView() {
        tvConfirm = findViewById(R.id.tv_confirm);
        rcvDeviceList = findViewById(R.id.rcv_device_list);
        tvTitle = findViewById(R.id.tv_title);
        tvRetry = findViewById(R.id.tv_retry);
        failLine = findViewById(R.id.view_fail_line);
        tvAddFailTips = findViewById(R.id.tv_add_fail_tip);

        //默认默认灰色
        tvConfirm.setEnabled(false);

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        // The adapter exists only after onCreate, so updateResult and updateData must not be
        // called before the dialog is shown.
        adapter = new ConfigMeshDeviceListAdapter(getContext(), mData);
        rcvDeviceList.setAdapter(adapter);
        rcvDeviceList.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void initListener() {
        tvConfirm.setOnClickListener(this);
        tvRetry.setOnClickListener(this);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.mOnConfirmListener = onConfirmListener;
    }

    public void setOnRetryListener(OnRetryListener onRetryListener){
        this.mOnRetryListener = onRetryListener;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            if (mOnConfirmListener != null) {
                mOnConfirmListener.onConfirm(adapter.isAllFail(),
                    adapter.getFailDeviceIds());
            }
            // The dialog closes on confirm even when no listener is set.
            dismiss();
        } else if (v.getId() == R.id.tv_retry) {
            if (mOnRetryListener != null) {
                // Both buttons stay disabled until a later updateResult call finds every config
                // finished. With no retry listener set, a retry click does nothing.
                tvConfirm.setEnabled(false);
                tvRetry.setEnabled(false);
                mOnRetryListener.onRetry(adapter.getFailDeviceIds());
            }
        }
    }

    /**
     * 外部回调，更新添加状态
     * @param id local id
     * @param addSuccess 是否添加成功
     */
    public void updateResult(String id, boolean addSuccess) {
        // Both buttons follow the adapter's finish check, so confirm becomes clickable only once
        // the last pending device reports.
        adapter.addConfigResult(id, addSuccess);
        tvConfirm.setEnabled(adapter.allConfigFinish());
        tvRetry.setEnabled(adapter.allConfigFinish());
        // A single failed id is enough to show the retry button, the divider and the failure tip.
        // When a retry clears all failures, they are hidden again.
        if (adapter.getFailDeviceIds().size() > 0){
            tvRetry.setVisibility(View.VISIBLE);
            failLine.setVisibility(View.VISIBLE);
            tvAddFailTips.setVisibility(View.VISIBLE);
        }else {
            tvRetry.setVisibility(View.GONE);
            failLine.setVisibility(View.GONE);
            tvAddFailTips.setVisibility(View.GONE);
        }
    }

    public void updateData(List<TBDevice> data){
        mData.clear();
        // Old results are cleared before the new devices are added, so no outcome from the
        // previous list carries over.
        adapter.clearConfigResult();
        mData.addAll(data);
        adapter.notifyDataSetChanged();
        // The buttons and fail views follow the new devices, which have no results yet.
        tvConfirm.setEnabled(adapter.allConfigFinish());
        tvRetry.setEnabled(adapter.allConfigFinish());
        // The fail views are hidden without checking, because the adapter's results were just
        // cleared.
        tvRetry.setVisibility(View.GONE);
        failLine.setVisibility(View.GONE);
        tvAddFailTips.setVisibility(View.GONE);
    }
}
