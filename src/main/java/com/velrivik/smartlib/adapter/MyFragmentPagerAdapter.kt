/*
 * Each page title comes from the fragment's ROOM argument, so a fragment built without
 * FragmentRoomDevice.newInstance gets an empty title.
 */
package com.velrivik.smartlib.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.velrivik.smartlib.ui.scene.FragmentRoomDevice
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity

/**
 * Room pages of the device picker, titled with their rooms' names. It reads the caller's list as it
 * is, and a page's id follows its fragment, so a refill plus notifyDataSetChanged replaces the pages.
 */
class MyFragmentPagerAdapter(fm: FragmentManager, private val fragments: ArrayList<Fragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence =
        fragments[position].arguments?.getParcelable<FamilyRoomEntity>(FragmentRoomDevice.ROOM)?.roomName ?: ""

    /**
     * The id comes from the fragment's identity, so a new fragment at the same position gets a new
     * id and is created afresh rather than reused.
     */
    override fun getItemId(position: Int): Long = System.identityHashCode(fragments[position]).toLong()

    /**
     * A fragment that is no longer in the list gets POSITION_NONE and is removed from the pager.
     */
    override fun getItemPosition(fragment: Any): Int = fragments.indexOf(fragment).takeIf { it >= 0 } ?: POSITION_NONE
}
