/*
 * Takes the product id, line type and MAC from the intent and passes them on unchanged. On
 * text_next it reads the Wi-Fi name and password, wraps them in an ApWifiInfo and starts
 * AddSingleBluetoothDeviceActivity with all four values. This screen stays open behind the next
 * one.
 */
package com.velrivik.setupnet.ui

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.setupnet.ui.bluetooth.AddSingleBluetoothDeviceActivity
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.tcp.entity.ApWifiInfo

/**
 * Wi-Fi step of a Wi-Fi device found by Bluetooth: the user gives the network name and password,
 * then the device is set up by AddSingleBluetoothDeviceActivity.
 */
@Route(path = "/setupnet/ActivityNetFirst")
class ActivityNetFirst : BaseActivity<BaseViewModel>() {
    private var mProductId: String? = null
    /**
     * 0 when the intent has no "lineType". It is only handed on, never read here.
     */
    private var mLineType = 0
    private var mMac: String? = null

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_first
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.device_list_add_device))
        mTitleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setLeftDrawable(0)
    }

    override fun initData() {
        mProductId = intent.getStringExtra("productId")
        mLineType = intent.getIntExtra("lineType", 0)
        mMac = intent.getStringExtra("mac")
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.text_next).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.text_next) {
            // The name is trimmed, so a name made only of spaces counts as empty and stops here
            // with a toast.
            val ssid = findViewById<EditText>(R.id.et_wifi_name).text.toString().trim()
            if (ssid.isEmpty()) {
                vm.showToast(R.string.net_wifi_name_empty)
                return
            }
            // The password is taken as typed, spaces included, and may be empty.
            val pwd = findViewById<EditText>(R.id.et_wifi_pwd).text.toString()
            val next = Intent(this, AddSingleBluetoothDeviceActivity::class.java)
            next.putExtra("WIFI_INFO", ApWifiInfo(ssid, pwd))
            next.putExtra("lineType", mLineType)
            next.putExtra("productId", mProductId)
            next.putExtra("mac", mMac)
            startActivity(next)
        }
    }
}
