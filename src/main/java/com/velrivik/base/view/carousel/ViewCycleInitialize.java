package com.velrivik.base.view.carousel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Inflates one page per layout and hands the pages to a ViewCycleViewPager. */
public class ViewCycleInitialize {
    private final Context mContext;
    private final int[] mLayoutIds;
    private final ViewCycleViewPager mPager;
    private final boolean mShowIndicator;
    private final List<View> mViews = new ArrayList<>();

    public ViewCycleInitialize(Context context, int[] layoutIds, ViewCycleViewPager pager, boolean showIndicator) {
        mContext = context;
        mLayoutIds = layoutIds;
        mPager = pager;
        mShowIndicator = showIndicator;
    }

    /** Builds the pages; {@code wheel} makes the pager turn them by itself. */
    public void initialize(boolean wheel) {
        mViews.clear();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int id : mLayoutIds) {
            mViews.add(inflater.inflate(id, null));
        }
        if (mPager != null) mPager.setData(mViews, mShowIndicator, wheel);
    }

    public List<View> getAllViewsToShow() {
        return mViews;
    }
}
