package com.velrivik.base.view.carousel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velrivik.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager fragment showing the views ViewCycleInitialize gives it, with optional page dots and
 * optional automatic turning (every 3 s, back to the first page after the last).
 */
public class ViewCycleViewPager extends Fragment {
    private static final long WHEEL_DELAY = 3000;
    private ViewPager mViewPager;
    private LinearLayout mIndicator;
    private final List<View> mViews = new ArrayList<>();
    private boolean mWheel;
    private final Runnable mWheelTask = new Runnable() {
        @Override
        public void run() {
            if (!mWheel || mViews.isEmpty()) return;
            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mViews.size(), true);
            mViewPager.postDelayed(this, WHEEL_DELAY);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_fragment_view_cycle, container, false);
        mViewPager = view.findViewById(R.id.base_view_pager);
        mIndicator = view.findViewById(R.id.base_ll_indicator);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mViews.get(position));
                return mViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
        return view;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    /** Shows the views; {@code showIndicator} adds the page dots, {@code wheel} turns the pages. */
    public void setData(List<View> views, boolean showIndicator, boolean wheel) {
        mViews.clear();
        mViews.addAll(views);
        mViewPager.getAdapter().notifyDataSetChanged();
        mIndicator.removeAllViews();
        mIndicator.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
        for (int i = 0; showIndicator && i < views.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.base_selector_dot);
            int pad = getResources().getDimensionPixelSize(R.dimen.base_dot_padding);
            dot.setPadding(pad, pad, pad, pad);
            mIndicator.addView(dot);
        }
        selectDot(mViewPager.getCurrentItem());
        mWheel = wheel;
        mViewPager.removeCallbacks(mWheelTask);
        if (wheel) mViewPager.postDelayed(mWheelTask, WHEEL_DELAY);
    }

    private void selectDot(int position) {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            mIndicator.getChildAt(i).setSelected(i == position);
        }
    }

    /** Lets the pager take the whole height of the screen instead of its layout height. */
    public void releaseHeight() {
        View root = getView();
        if (root == null) return;
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        if (lp != null) {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            root.setLayoutParams(lp);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewPager.removeCallbacks(mWheelTask);
    }
}
