/*
 * Asks BluetoothResetActivityVM for the setup info of the intent's "productId", or of an empty id
 * when none came. The entry's intro image is loaded into image_head, with a fallback drawable when
 * loading fails. cb_confirm's check state switches text_next on and off, and a tap on text_next
 * starts ActivityScanQr and closes this screen.
 */
package com.velrivik.setupnet.ui

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseActivity
import com.velrivik.devicelist.ui.scan.ActivityScanQr
import com.velrivik.setupnet.vm.bluetooth.BluetoothResetActivityVM
import com.velrivik.tsmart.setupnet.R

/**
 * Setup step of a honeycomb (QR-bound) product: its guide image, "device is ready" confirmation,
 * then the QR scan, which leads on to HoneycombBindActivity.
 */
@Route(path = "/setupnet/HoneycombActivity")
class HoneycombActivity : BaseActivity<BluetoothResetActivityVM>() {

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_honeycomb
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.device_list_add_device))
        mTitleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setLeftDrawable(0)
    }

    override fun initData() {
        vm.getSetupNetInfo(intent.getStringExtra("productId") ?: "")
    }

    override fun initLiveData() {
        val next = findViewById<TextView>(R.id.text_next)
        next.setOnClickListener(this)
        findViewById<CheckBox>(R.id.cb_confirm).setOnCheckedChangeListener { _, isChecked ->
            next.isEnabled = isChecked
        }
        vm.setupNetInfoResultLiveData.observe(this) { entity ->
            entity?.getIntro()?.let {
                Glide.with(this).load(it)
                    .apply(RequestOptions.errorOf(R.drawable.add_loadingfailed_image1))
                    .into(findViewById<ImageView>(R.id.image_head))
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.text_next) {
            startActivity(Intent(this, ActivityScanQr::class.java))
            // finish takes this screen off the back stack, so backing out of the scan does not
            // return here.
            finish()
        }
    }
}
