/*
 * Shows a decoded QR share payload and acts on it. initData reads the "qr" parcelable and labels
 * the screen by its common.type. The button click calls the view model for a TV login (type 2) or
 * a family join (type 3), and the LiveData observers react to the outcome. On success, both
 * ActivityScanQr and this screen close. On failure, the code or message is sent to the fail screen
 * through startScanFailActivity, which also finishes this one.
 */
package com.velrivik.devicelist.ui.scan

import android.widget.Button
import android.widget.TextView

import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.QRShareBean
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.RouterRuler
import com.velrivik.devicelist.vm.scan.ScanSuccessViewModel
import com.velrivik.tsmart.devicelist.R
import com.velrivik.tsmart.interfaces.TSmartApi

import org.greenrobot.eventbus.EventBus

class ActivityScanSuccess : BaseActivity<ScanSuccessViewModel>() {
    /**
     * This is set only by initData. The click handler reads it, so it must be set before the user
     * can press the button.
     */
    lateinit var qrBean: QRShareBean
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_scan_success
    }

    override fun initData() {
        // If the extra is absent, the fail screen opens with code 0 and an empty title, and
        // initData returns before qrBean is assigned.
        qrBean = intent.getParcelableExtra("qr") ?: return startScanFailActivity(0, "")
        if (qrBean == null) {
            startScanFailActivity(0, "")
        }
        // Type 3: family invite, type 2: TV login
        when {
            qrBean.common.type == 3 -> {
                findViewById<TextView>(R.id.tv_login_on_tv).text =
                    String.format(
                        getString(R.string.net_scan_result_invite),
                        qrBean.payload.inviteName ?: "",
                        qrBean.payload.familyName ?: ""
                    )
                findViewById<Button>(R.id.btn_login_on_tv).text =
                    resources.getString(R.string.net_scan_join_family)
            }
            // For a TV login only the button is relabeled, and the text view keeps its layout
            // text.
            qrBean.common.type == 2 -> {
                findViewById<Button>(R.id.btn_login_on_tv).text =
                    resources.getString(R.string.user_login_top_title)
            }
            else -> {}
        }
    }

    override fun initUi() {
        getTitleBar()?.setLeftDrawable(R.drawable.selector_left_cancel_btn)
        getTitleBar()?.setTitleText(R.string.net_scan_result_title)
    }

    override fun initLiveData() {
        findViewById<Button>(R.id.btn_login_on_tv).setOnClickListener {
            if (qrBean.common.type == 2) {
                // A TV login bound to a family goes ahead only when that family is the current
                // one. A null or empty familyId skips this check.
                if (!qrBean.payload.familyId.isNullOrEmpty()) {
                    if (qrBean.payload.familyId !=
                        TSmartApi.TSmartFamily().currentFamily.id
                    ) {
                        playToast(getString(R.string.device_list_not_in_family))
                        return@setOnClickListener
                    }
                }
                vm.scanLoginTV(qrBean.payload.inviteId)
            } else if (qrBean.common.type == 3) {
                vm.scanJoinFamily(qrBean.payload.inviteId)
            }
        }
        // The emitted value is not inspected, so any emission counts as a successful login.
        vm.loginTvResultLiveData.observe(this, {
            playToast(R.string.net_scan_login_tv_success)
            ActivityManager.getManager().CloseActivity(ActivityScanQr::class.java)
            finish()
        })

        // Null emissions are ignored. The posted event lets EventBus subscribers know the family
        // list has changed.
        vm.joinFamilyResultLiveData.observe(this, {
            it?.let {
                val event = XgEvent()
                event.action = Constant.TAG_FOR_FAMILY_LIST_CHANGE
                EventBus.getDefault().post(event)
                playToast(R.string.net_scan_join_family_success)
                ActivityManager.getManager().CloseActivity(ActivityScanQr::class.java)
                finish()
            }
        })
        // The error code is forwarded, and the fail screen maps 200140, 200143 and 200146 to fixed
        // messages.
        vm.joinFamilyFailLiveData.observe(this, {
            it?.let {
                startScanFailActivity(it, getString(R.string.net_join_family_result_title))
            }
        })
        // Code 0 matches none of the fail screen's cases, so this server message is shown there as
        // the tips.
        vm.joinFamilyFailMessageLiveData.observe(this, {
            it?.let {
                startScanFailActivity(0, getString(R.string.net_join_family_result_title), it)
            }
        })
        vm.loginTvFailLiveData.observe(this, {
            it?.let {
                startScanFailActivity(it, getString(R.string.net_login_tv_result_title))
            }
        })
    }

    /**
     * Finishing after routing means that back from the fail screen does not return here.
     */
    private fun startScanFailActivity(errorCode: Int, title: String, tips: String = "") {
        RouterRuler.getInstance().startScanFailActivity(this, tips, errorCode, title)
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        ActivityManager.getManager().CloseActivity(ActivityScanQr::class.java)
    }
}
