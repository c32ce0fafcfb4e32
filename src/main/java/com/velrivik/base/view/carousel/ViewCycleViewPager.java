/*
 * A fragment holding a ViewPager and a row of indicator dots for a list of ready-made views.
 * onCreateView builds the pager, an adapter that adds and removes those exact view instances, and
 * a page listener that moves the selected dot. setData then fills the list, rebuilds the dots and
 * restarts automatic turning. The mTurn runnable, posted on the pager, advances one page every 3 s
 * until setData or onDestroyView removes it.
 */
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

/** Pager fragment of the views ViewCycleInitialize gives it, with optional dots and automatic turning. */
public class ViewCycleViewPager extends Fragment {
    private ViewPager mViewPager;
    private LinearLayout mDots;
    private final List<View> mViews = new ArrayList<>();
    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps around, so with 3 pages, page 2 turns to page 0 with a smooth
            // scroll.
            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mViews.size(), true);
            mViewPager.postDelayed(this, 3000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_fragment_view_cycle, container, false);
        mViewPager = view.findViewById(R.id.base_view_pager);
        mDots = view.findViewById(R.id.base_ll_indicator);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is the view itself, so the key returned by instantiateItem is compared
                // by identity.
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
                // The dot index equals the page index. With no dots, the loop does nothing.
                for (int i = 0; i < mDots.getChildCount(); i++) mDots.getChildAt(i).setSelected(i == position);
            }
        });
        return view;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public void setData(List<View> views, boolean dots, boolean turn) {
        mViews.clear();
        mViews.addAll(views);
        // This needs onCreateView to have run, since mViewPager and mDots are set there.
        mViewPager.getAdapter().notifyDataSetChanged();
        mDots.removeAllViews();
        // The dots flag sits in the loop test, so with dots false the row just stays empty after
        // removeAllViews.
        for (int i = 0; dots && i < views.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.base_selector_dot);
            // The padding is in pixels.
            dot.setPadding(8, 8, 8, 8);
            dot.setSelected(i == mViewPager.getCurrentItem());
            mDots.addView(dot);
        }
        // Removing the runnable first keeps a single timer running when setData is called again.
        // With no views nothing is posted, so the modulo in mTurn never sees a size of 0.
        mViewPager.removeCallbacks(mTurn);
        if (turn && !views.isEmpty()) mViewPager.postDelayed(mTurn, 3000);
    }

    public void releaseHeight() {
        // Sets the height of the fragment's root view to MATCH_PARENT. requireView throws if that
        // view does not exist yet.
        ViewGroup.LayoutParams lp = requireView().getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        requireView().setLayoutParams(lp);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops turning so the runnable does not outlive the pager view.
        mViewPager.removeCallbacks(mTurn);
    }
}
