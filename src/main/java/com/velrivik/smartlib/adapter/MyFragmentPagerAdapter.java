package com.velrivik.smartlib.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velrivik.smartlib.ui.scene.FragmentRoomDevice;
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity;

import java.util.List;

/**
 * Room pages of the device picker. It reads the caller's list as it is now, so a refill of that
 * list followed by notifyDataSetChanged replaces the pages; each tab is titled with its room's name.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments;

    public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Bundle args = mFragments.get(position).getArguments();
        FamilyRoomEntity room = args == null ? null : args.getParcelable(FragmentRoomDevice.ROOM);
        return room == null ? "" : room.getRoomName();
    }

    /** The id follows the fragment instance, so a new fragment at the same position is not taken for the old one. */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(mFragments.get(position));
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        int index = mFragments.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }
}
