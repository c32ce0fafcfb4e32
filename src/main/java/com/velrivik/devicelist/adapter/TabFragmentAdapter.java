/*
 * Supplies a tab pager with a fixed list of fragments and a parallel array of titles, where title
 * i belongs to fragment i. Only the currently shown fragment is moved to the resumed state. Item
 * ids and positions follow fragment identity, so when the list changes and the pager is notified,
 * removed fragments are dropped.
 */
package com.velrivik.devicelist.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velrivik.base.BaseListFragment;

import java.util.List;

/**
 *
 * TAB VIEW PAGER ADAPTER
 *
 */

public class TabFragmentAdapter extends FragmentPagerAdapter {
    private List<BaseListFragment> mFragments;
    private String[] mTitle;

    public TabFragmentAdapter(List<BaseListFragment> fragments, String[] title , FragmentManager fm) {
        super(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragments = fragments;
        mTitle = title;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null fragment list yields zero pages; the other methods assume it is non-null.
        return mFragments == null ? 0 : mFragments.size();
    }

    /**
     * The title array must be at least as long as the fragment list, or an index error is thrown
     * here.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        //返回每个Item的Title
        return mTitle[position];
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the fragment instance, so a replaced fragment at the same position
        // gets a new id.
        return mFragments.get(position).hashCode();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // A fragment no longer in the list reports POSITION_NONE, so the pager removes its page.
        if(mFragments.contains(object)){
            return mFragments.indexOf(object);
        }else{
            return POSITION_NONE;
        }
    }
}
