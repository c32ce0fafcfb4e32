/*
 * Shows the intent's "content" text, or the stock success string when none came. On text_done it
 * opens the home screen through RouterRuler and then finishes itself.
 */
package com.velrivik.setupnet.ui

import android.view.View
import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.RouterRuler
import com.velrivik.tsmart.setupnet.R

/**
 * The device was added: shows the "content" text, "done" leads back home.
 */
class ActivityNetBindSuccess : BaseActivity<BaseViewModel>() {

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_bind_success
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.device_list_add_device))
        mTitleBar.setLeftDrawable(0)
    }

    override fun initData() {
        findViewById<TextView>(R.id.text_content).text =
            intent.getStringExtra("content") ?: getString(R.string.net_bind_success)
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.text_done).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.text_done) {
            // Home is started before finish, so a screen is already on the way while this one
            // closes.
            RouterRuler.getInstance().startHomeActivity(this)
            finish()
        }
    }
}
