/*
 * Turns an array of layout ids into page views and hands them to a ViewCycleViewPager. Each call
 * to initialize inflates a fresh view per id, replacing the earlier set, then passes the list and
 * the dots and turn flags to setData. The pager must have built its view first, because setData
 * uses its ViewPager.
 */
package com.velrivik.base.view.carousel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Inflates one page per layout and hands them to a ViewCycleViewPager (with dots when {@code dots}). */
public class ViewCycleInitialize {
    private final Context mContext;
    private final int[] mLayoutIds;
    private final ViewCycleViewPager mPager;
    private final boolean mDots;
    private final List<View> mViews = new ArrayList<>();

    public ViewCycleInitialize(Context context, int[] layoutIds, ViewCycleViewPager pager, boolean dots) {
        mContext = context;
        mLayoutIds = layoutIds;
        mPager = pager;
        mDots = dots;
    }

    public void initialize(boolean turn) {
        mViews.clear();
        // Because the parent is null, attributes on each layout's root that need a parent, such as
        // its layout_ sizes, are dropped.
        for (int id : mLayoutIds) mViews.add(LayoutInflater.from(mContext).inflate(id, null));
        if (mPager != null) mPager.setData(mViews, mDots, turn);
    }

    public List<View> getAllViewsToShow() {
        // Returns the same list that initialize fills, not a copy.
        return mViews;
    }
}
