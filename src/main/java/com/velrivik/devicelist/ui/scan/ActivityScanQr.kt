/*
 * A screen that opens the zxing scanner as soon as it starts, and again from its button, then
 * routes the scanned text. onActivityResult leaves other results to the base class, closes the
 * screen on a cancelled scan and hands decoded text to route. route parses the text as QRShareBean
 * JSON and chooses the next screen.
 */
package com.velrivik.devicelist.ui.scan

import android.content.Intent
import android.widget.Button
import com.google.gson.Gson
import com.google.zxing.integration.android.IntentIntegrator
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.bean.QRShareBean
import com.velrivik.base.utils.RouterRuler
import com.velrivik.setupnet.ui.HoneycombBindActivity
import com.velrivik.setupnet.ui.JHZXBindActivity
import com.velrivik.tsmart.cloud.entity.LineTypeEnum
import com.velrivik.tsmart.devicelist.R

/**
 * Starts the zxing scanner and routes the decoded QRShareBean JSON: a TV login (type 2) or a family
 * invite (type 3) to ActivityScanSuccess, a Honeycomb or mesh-gateway device to its bind screen,
 * anything else to the scan-fail screen. It stays below the result screens, which close it.
 */
class ActivityScanQr : BaseActivity<BaseViewModel>() {

    override fun getCenterLayoutId(): Int {
        return R.layout.device_list_activity_scan_qr
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.device_list_scan_qr_title))
    }

    override fun initData() {
        // Scanning starts without a tap; the button set up in initLiveData only restarts it.
        startScan()
    }

    override fun initLiveData() {
        findViewById<Button>(R.id.btn_scan_qr).setOnClickListener { startScan() }
    }

    private fun startScan() {
        // The scanner runs with orientation unlocked and no beep, and its prompt reuses the screen
        // title.
        IntentIntegrator(this).setOrientationLocked(false).setBeepEnabled(false)
            .setPrompt(getString(R.string.device_list_scan_qr_title)).initiateScan()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseActivityResult returns null for a request code that is not the scanner's, so those
        // results go to the base class.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result == null) {
            super.onActivityResult(requestCode, resultCode, data)
        } else if (result.contents == null) {
            // The scanner was closed without a code: leave the scan flow.
            finish()
        } else {
            route(result.contents)
        }
    }

    private fun route(text: String) {
        val bean = try {
            // Text that is not valid JSON for the bean throws a RuntimeException such as
            // JsonSyntaxException. It becomes null here and ends on the fail screen.
            Gson().fromJson(text, QRShareBean::class.java)
        } catch (e: RuntimeException) {
            null
        }
        val lineType = bean?.payload?.lineType
        // Branches are tried in order. Anything else, including a null bean or a missing line
        // type, opens the fail screen and leaves this screen open, so the scan button can try
        // again.
        when {
            // The share types are checked first, so a code with common type 2 or 3 goes to
            // ActivityScanSuccess whatever its line type. This screen is not finished in that
            // branch.
            bean?.common != null && (bean.common.type == 2 || bean.common.type == 3) ->
                startActivity(Intent(this, ActivityScanSuccess::class.java).putExtra("qr", bean))
            lineType == LineTypeEnum.HONEYCOMB.value -> {
                startActivity(Intent(this, HoneycombBindActivity::class.java).putExtra("qr", bean))
                // The bind screens replace this screen.
                finish()
            }
            lineType == LineTypeEnum.WIFI_BLE_SIG_MESH.value -> {
                startActivity(Intent(this, JHZXBindActivity::class.java).putExtra("qr", bean))
                finish()
            }
            else -> RouterRuler.getInstance().startScanFailActivity(this, getString(R.string.net_scan_qr_invalid),
                0, getString(R.string.net_scan_result_title))
        }
    }
}
