/*
 * Base adapter: subclasses give an item layout for each view type and fill the holder in convert.
 * onBindViewHolder attaches the click listeners on every bind, so each reports that bind's
 * position. beans is the list the caller passed in, so the caller's own changes to it show after
 * notifyDataSetChanged.
 */
package com.velrivik.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.BaseRvHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over the caller's own list (kept by reference). Item clicks, long clicks and clicks on the
 * given views inside an item report the bean's index in the list.
 */
public abstract class BaseRvAdapter<T> extends RecyclerView.Adapter<BaseRvHolder> {
    protected Context context;
    protected List<T> beans;
    private OnRvItemClickListener mItemClick;
    private OnRvItemLongClickListener mItemLongClick;
    private OnRvViewInItemClickListener mViewInItemClick;
    /**
     * Ids of item views that get a click listener; empty until setOnRvViewInItemClickListener is
     * called.
     */
    private int[] mViewIds = new int[0];

    public interface OnRvItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnRvItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public interface OnRvViewInItemClickListener {
        void onViewInItemClick(View view, int position);
    }

    public BaseRvAdapter(Context context, List<T> beans) {
        this.context = context;
        this.beans = beans;
    }

    public abstract int getLayoutViewId(int viewType);

    public abstract void convert(BaseRvHolder holder, T bean, int position);

    @Override
    public BaseRvHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseRvHolder(LayoutInflater.from(context).inflate(getLayoutViewId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRvHolder holder, int position) {
        // Set on every bind because the captured position belongs to this bind; a holder reused
        // for another row gets fresh listeners.
        holder.itemView.setOnClickListener(v -> {
            if (mItemClick != null) mItemClick.onItemClick(v, position);
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (mItemLongClick != null) mItemLongClick.onItemLongClick(v, position);
            // Returning true only when a listener exists consumes the long press; otherwise the
            // event goes on unhandled.
            return mItemLongClick != null;
        });
        for (int id : mViewIds) {
            View view = holder.getView(id);
            // An id missing from this item's layout gives null and is skipped.
            if (view != null) view.setOnClickListener(v -> {
                if (mViewInItemClick != null) mViewInItemClick.onViewInItemClick(v, position);
            });
        }
        convert(holder, beans.get(position), position);
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    public void updateList(List<T> list) {
        // Copied first so that passing beans itself isn't emptied before it is read;
        // updateList(beans) would otherwise clear the list.
        List<T> copy = new ArrayList<>(list);
        beans.clear();
        beans.addAll(copy);
        notifyDataSetChanged();
    }

    public void setOnRvItemClickListener(OnRvItemClickListener listener) {
        mItemClick = listener;
    }

    public void setOnRvItemLongClickListener(OnRvItemLongClickListener listener) {
        mItemLongClick = listener;
    }

    public void setOnRvViewInItemClickListener(OnRvViewInItemClickListener listener, int... viewIds) {
        mViewInItemClick = listener;
        // Replaces the earlier ids; the listeners attach at the next bind, so rows already shown
        // need a rebind.
        mViewIds = viewIds;
    }
}
