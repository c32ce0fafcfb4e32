/*
 * Shows the reset-instruction step for a product: it requests that product's setup-net info,
 * downloads the guide image in the background, and enables Next only while the confirm box is
 * checked. Tapping Next marks gotoNext and asks the base class for Bluetooth permissions. The
 * permission callback then opens the scan screen with the product ID, product code and MAC, but
 * only when both permissions are granted and Next started the request. Image work is tied to
 * introJob so that it stops with the screen.
 */
package com.velrivik.setupnet.ui.bluetooth

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.setupnet.vm.bluetooth.BluetoothResetActivityVM
import com.velrivik.tsmart.setupnet.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 蓝牙重置页面
 */
@Route(path = "/setupnet/BluetoothResetActivity")
class BluetoothResetActivity : BaseBluetoothActivity<BluetoothResetActivityVM>() {

    private lateinit var mProductId:String
    private lateinit var mProductCode:String
    /**
     * May stay null and is forwarded unchanged to the scan screen.
     */
    private var mMac:String? = null
    // The guide download and its display; cancelled when the screen is destroyed.
    internal val introJob = Job()
    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_second
    }

    override fun initData() {
        mProductId = intent.getStringExtra("productId")?:""
        mProductCode = intent.getStringExtra("productCode")?:""
        mMac = intent.getStringExtra("mac")
        // The result arrives later through setupNetInfoResultLiveData.
        vm.getSetupNetInfo(mProductId)
    }

    override fun initUi() {
        mTitleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setTitleText(getString(R.string.device_list_add_device))
        mTitleBar.setLeftDrawable(0)

        val progressBar = findViewById<ProgressBar>(R.id.pb_net_second)
        progressBar.visibility = View.VISIBLE
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.text_next).setOnClickListener(this)
        findViewById<CheckBox>(R.id.cb_confirm).setOnCheckedChangeListener { buttonView, isChecked ->
            val nextButton = findViewById<TextView>(R.id.text_next)
            // Keeps Next in step with the checkbox; unchecking disables it again.
            nextButton.isEnabled = buttonView.isChecked
        }

        vm.setupNetInfoResultLiveData.observe(this, Observer { entity ->
            entity?.let {
                // 引导图下载是阻塞调用，放到后台执行
                GlobalScope.launch(Dispatchers.IO + introJob) {
                    // This blocks the IO thread until the download ends; introJob is its parent,
                    // so cancelling it drops the display step.
                    loadIntroImage(it)
                }
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.text_next) {
            // Marks that the coming permission result was requested by Next and not by some other
            // check.
            gotoNext = true
            checkBluetoothPermissions()
        }
    }

    /**
     * If either permission is denied, the flag stays true, so a later callback with both granted
     * still opens the scan screen.
     */
    private var gotoNext = false
    override fun onBluetoothPermissions(isLocationPermission: Boolean, isBluetooth: Boolean) {
        if (isLocationPermission && isBluetooth) {
            if (gotoNext) {
                val intent =
                    Intent(
                        this,
                        ScanBluetoothDeviceActivity::class.java
                    )
                intent.putExtra("productId", mProductId)
                intent.putExtra("productCode", mProductCode)
                intent.putExtra("mac", mMac)
                startActivity(intent)
            }
            gotoNext = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any pending image display once the views are gone.
        introJob.cancel()
        vm.setupNetInfoResultLiveData.removeObservers(this)
    }

    /**
     * Always reads false; assigned values are ignored.
     */
    override var isForcePermission: Boolean
        get() = false
        set(value) {}

}
