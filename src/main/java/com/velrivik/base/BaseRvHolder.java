/*
 * Caches item views for each holder. getView looks an id up once with findViewById, and later
 * binds read it from the SparseArray. The cast to V is unchecked, so a wrong type fails at the
 * caller's assignment.
 */
package com.velrivik.base;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** ViewHolder of BaseRvAdapter: finds the item's views by id and keeps them. */
public class BaseRvHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();

    public BaseRvHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        return (V) view;
    }
}
