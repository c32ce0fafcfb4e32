/*
 * Reads the product id and error text from the intent and shows the text. When an id came, it asks
 * NetBindFailVM for the bind-fail info, and the observed info's intro image is loaded into
 * image_fail through Glide. A tap on text_help asks the VM for the help URL for the same id, and a
 * non-empty answer opens CommonWebPageActivity with that URL and the help title.
 */
package com.velrivik.setupnet.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.velrivik.base.BaseActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.constant.Constant
import com.velrivik.setupnet.vm.NetBindFailVM
import com.velrivik.tsmart.setupnet.R

/**
 * Adding the device failed: shows the error, the product's bind-fail info and leads to its help page;
 * "try again" returns to the step before.
 */
@Route(path = "/setupnet/ActivityNetBindFail")
class ActivityNetBindFail : BaseActivity<NetBindFailVM>() {
    /**
     * Empty when the intent had no "productId". Then no bind-fail info is loaded, and the help
     * request is made with an empty id.
     */
    private var mProductId = ""

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_bind_fail
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.device_list_add_device))
    }

    override fun initData() {
        mProductId = intent.getStringExtra("productId") ?: ""
        val errorMsg = intent.getStringExtra("errorMsg")
        // Without an error message, the reason text the layout already holds stays as it is.
        if (!errorMsg.isNullOrEmpty()) {
            findViewById<TextView>(R.id.text_fail_reason).text = errorMsg
        }
        if (mProductId.isNotEmpty()) {
            vm.getBindFailInfo(mProductId)
        }
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.text_help).setOnClickListener(this)
        findViewById<TextView>(R.id.text_retry).setOnClickListener(this)
        vm.bindFailInfo.observe(this) { info ->
            info?.getIntro()?.let { Glide.with(this).load(it).into(findViewById<ImageView>(R.id.image_fail)) }
        }
        vm.getHelpLiveData.observe(this) { url ->
            if (!url.isNullOrEmpty()) {
                val web = Intent(this, CommonWebPageActivity::class.java)
                web.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, getString(R.string.net_bind_help))
                web.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, url)
                startActivity(web)
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.text_help -> vm.getNetHelpUrl(mProductId)
            // finish only closes this screen, so the user is back on whichever screen started it.
            R.id.text_retry -> finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        vm.release()
    }
}
