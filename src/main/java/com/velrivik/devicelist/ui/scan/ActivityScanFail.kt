/*
 * Shows the result screen for a failed QR scan, built from the intent extras "title", "tips" and
 * "code". initData reads these extras, lets three known error codes override the message and add a
 * hint, then fills the title bar and the two error text views. The re-scan button only finishes
 * this screen, so the scanner underneath comes back. Pressing back also closes ActivityScanQr
 * through ActivityManager.
 */
package com.velrivik.devicelist.ui.scan

import android.widget.Button
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.ActivityManager
import com.velrivik.tsmart.devicelist.R

@Route(path = "/device_list/ActivityScanFail")
class ActivityScanFail: BaseActivity<BaseViewModel>() {
    private var title: String = ""
    private var tips: String = ""
    private var code: Int = -1
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_scan_fail
    }

    override fun initData() {
        title = intent.getStringExtra("title") ?: getString(R.string.net_scan_result_title)
        tips = intent.getStringExtra("tips") ?: ""
        // A missing "code" extra gives -1, which matches no branch below, so the tips passed in
        // are shown as they are.
        code = intent.getIntExtra("code", -1)
        // The hint stays empty for any code other than the three below, which clears
        // tv_qr_error_hint.
        var sub = ""
        // Known server error codes replace the passed tips with a fixed message and hint
        when(code){
            200140 -> {
                tips = getString(R.string.net_scan_qr_invalid)
                sub = getString(R.string.net_scan_qr_invalid_hint)
            }
            200143 -> {
                tips = getString(R.string.net_scan_qr_joined)
                sub = getString(R.string.net_scan_qr_joined_hint)
            }
            200146 -> {
                tips = getString(R.string.net_scan_can_not_invite_self)
                sub = getString(R.string.net_scan_can_not_invite_self_hint)
            }
        }
        getTitleBar()?.setTitleText(title)
        findViewById<TextView>(R.id.tv_qr_error).text = tips
        findViewById<TextView>(R.id.tv_qr_error_hint).text = sub
    }

    override fun initUi() {
        getTitleBar()?.setLeftDrawable(R.drawable.selector_left_cancel_btn)
    }

    override fun initLiveData() {
        findViewById<Button>(R.id.btn_re_scan).setOnClickListener {
            finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Back closes the scanner as well, so the user leaves the scan flow instead of going back
        // to scan again.
        ActivityManager.getManager().CloseActivity(ActivityScanQr::class.java)
    }
}
