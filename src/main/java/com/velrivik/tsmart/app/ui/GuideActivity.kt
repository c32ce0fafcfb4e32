/*
 * Shows a three-page onboarding carousel and wires each page's buttons to this activity. initUi
 * gets the carousel fragment, builds its pages from the layout list and attaches listeners to
 * whichever buttons each page has. The "experience" and "jump" buttons go home when a refresh
 * token exists, and otherwise open login and finish. The "next" button scrolls the pager one page
 * forward.
 */
package com.velrivik.tsmart.app.ui

import android.content.Intent
import android.text.TextUtils
import android.view.View

import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.carousel.ViewCycleInitialize
import com.velrivik.base.view.carousel.ViewCycleViewPager
import com.velrivik.tsmart.app.R
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin

class GuideActivity : BaseActivity<BaseViewModel>() {
    /**
     * Looked up in initUi. If the fragment is not found it stays null, and the release call is
     * then skipped.
     */
    private var mCycleViewPager: ViewCycleViewPager? = null
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_guide
    }

    override fun initData() {
    }

    override fun initLiveData() {
    }

    /**
     * The order of these layouts is the order of the carousel pages.
     */
    private val viewRes: IntArray = intArrayOf(
        R.layout.activity_layout_guide_1, R.layout.activity_layout_guide_2,
        R.layout.activity_layout_guide_3
    )

    override fun initUi() {
        hintViewTop()
        fullScreenMode()
        mCycleViewPager = supportFragmentManager.findFragmentById(R.id.fgt_carousel) as ViewCycleViewPager?
        val initialize = ViewCycleInitialize(this, viewRes, mCycleViewPager, true)
        initialize.initialize(false)
        // Every view the carousel will show is scanned. A page may lack some buttons, so each
        // lookup is null-checked before a listener is set.
        val views = initialize.allViewsToShow
        for (position in views.size - 1 downTo 0) {
            val btn_immediate_experience =
                views[position].findViewById<View>(R.id.btn_immediate_experience)
            if (btn_immediate_experience != null) {
                btn_immediate_experience.setOnClickListener(this)
            }
            val btn_jump = views[position].findViewById<View>(R.id.btn_jump)
            if (btn_jump != null) {
                btn_jump.setOnClickListener(this)
            }
            val btn_next = views[position].findViewById<View>(R.id.btn_next)
            if (btn_next != null) {
                btn_next.setOnClickListener(this)
            }
        }
        if (mCycleViewPager != null) {
            mCycleViewPager!!.releaseHeight()
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // When a token exists the home route is taken and this screen is not finished here.
            // The login route finishes it, so back does not return to the guide.
            R.id.btn_immediate_experience -> //立即体验
            {
                val user = TSmartApi.TSmartUser()
                if (!TextUtils.isEmpty(user?.refreshToken)) {
                    RouterRuler.getInstance().startHomeActivity(this)
                } else {
                    startActivity(Intent(this, ActivityLogin::class.java))
                    finish()
                }
            }
            R.id.btn_jump -> {
                val user = TSmartApi.TSmartUser()
                if (!TextUtils.isEmpty(user?.refreshToken)) {
                    RouterRuler.getInstance().startHomeActivity(this)
                } else {
                    startActivity(Intent(this, ActivityLogin::class.java))
                    finish()
                }
            }
            // Moves one page past the current item with a smooth scroll. It uses the fragment
            // looked up in initUi.
            R.id.btn_next -> mCycleViewPager!!.viewPager.setCurrentItem(
                mCycleViewPager!!.viewPager.currentItem + 1,
                true
            )
            else -> {}
        }
    }
}
