/*
 * Walks the three-page onboarding carousel, pressing its buttons through the ViewPager held by the
 * fgt_carousel fragment. Skip without a login opens the login screen and finishes the guide.
 * Experience-now with a login opens home and leaves the guide running.
 */
package com.velrivik.tsmart.app.ui

import android.view.View
import com.velrivik.base.view.carousel.ViewCycleViewPager
import com.velrivik.devicelist.ui.HomeActivity
import com.velrivik.test.AppTestBase
import com.velrivik.tsmart.app.R
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The onboarding carousel: three pages, Next, and Skip / Experience-now to login or home. */
class GuideActivityTest : AppTestBase() {
    /**
     * The ViewPager belongs to the carousel fragment, not to the activity's own layout.
     */
    private fun pager(g: GuideActivity) =
        (g.supportFragmentManager.findFragmentById(R.id.fgt_carousel) as ViewCycleViewPager).viewPager

    // no login: Skip opens login and ends the guide
    @Test
    fun nextPagesOnAndSkipOpensLogin() {
        val guide = launch<GuideActivity>()
        val pager = pager(guide)
        assertEquals(View.GONE, guide.titleBar.visibility)
        assertEquals(3, pager.adapter!!.count)
        pager.findViewById<View>(R.id.btn_next).performClick()
        // Next moves from page 0 to page 1.
        assertEquals(1, pager.currentItem)
        pager.findViewById<View>(R.id.btn_jump).performClick()
        assertEquals(ActivityLogin::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(guide.isFinishing)
    }

    // logged in: the last page's Experience-now opens home, the guide stays
    @Test
    fun experienceNowWithLoginOpensHome() {
        login()
        val guide = launch<GuideActivity>()
        val pager = pager(guide)
        // Index 2 is the last of the three pages, and the Experience-now button is tapped from
        // there.
        pager.currentItem = 2
        pager.findViewById<View>(R.id.btn_immediate_experience).performClick()
        assertEquals(HomeActivity::class.java.name, nextStarted()!!.component!!.className)
        assertFalse(guide.isFinishing)
    }
}
