/*
 * Runs the device-binding screen for a QR share payload. initData reads the QRShareBean from the
 * "qr" extra and the family room from the sticky FamilyRoomEvent, then hands both to
 * HoneycombBindVM.init. The two LiveData observers then route to the success screen or, through
 * RouterRuler, to the fail screen, finishing in every case. Both observers read mQRShareBean, so
 * initData must set it before either LiveData emits. Otherwise the lateinit access throws.
 */
package com.velrivik.setupnet.ui

import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.base.bean.QRShareBean
import com.velrivik.base.utils.RouterRuler
import com.velrivik.setupnet.vm.HoneycombBindVM
import com.velrivik.tsmart.setupnet.R
import org.greenrobot.eventbus.EventBus

@Route(path = "/setupnet/HoneycombBindActivity")
class HoneycombBindActivity : BaseActivity<HoneycombBindVM>() {
    private lateinit var mQRShareBean: QRShareBean

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_honeycomb_bind
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.device_list_add_device))
        mTitleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setLeftDrawable(0)
    }

    override fun initData() {
        // A missing "qr" extra fails at once with NullPointerException. The payload inside the
        // bean may still be null, which the fail paths allow for with payload?.productId.
        mQRShareBean = intent.getParcelableExtra<QRShareBean>("qr") ?: throw NullPointerException()
        // getStickyEvent returns the last posted FamilyRoomEvent without subscribing. If none was
        // posted, init receives a null family room entity.
        val event = EventBus.getDefault().getStickyEvent(FamilyRoomEvent::class.java)
        vm.init(event?.familyRoomEntity, mQRShareBean.payload)
    }

    override fun initLiveData() {
        vm.familyDeviceBindLiveData.observe(this) {
            // A null bind result counts as failure and opens the fail screen with no error
            // argument.
            if (null != it) {
                val intent = Intent(this, ActivityNetBindSuccess::class.java)
                intent.putExtra("content", getString(R.string.net_bind_success))
                startActivity(intent)
            } else {
                RouterRuler.getInstance().startNetBindFailActivity(this, mQRShareBean.payload?.productId, null)
            }
            finish()
        }
        vm.familyDeviceBindLiveDataError.observe(this) {
            RouterRuler.getInstance().startNetBindFailActivity(this, mQRShareBean.payload?.productId, it)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        vm.cancelCountdown()
    }
}
