/*
 * Binds a device from a QR share payload through JHZXBindVM, reusing the honeycomb bind layout and
 * title bar setup. The bean from the "qr" extra and the sticky family room feed vm.init. Then one
 * observer turns a non-null bind result into the success screen and a null one into the fail
 * screen, while a second observer sends any error value to the fail screen. Each outcome finishes
 * the activity, and onDestroy calls cancelCountdown on the view model.
 */
package com.velrivik.setupnet.ui

import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.base.bean.QRShareBean
import com.velrivik.base.utils.RouterRuler
import com.velrivik.setupnet.vm.JHZXBindVM
import com.velrivik.tsmart.setupnet.R
import org.greenrobot.eventbus.EventBus

@Route(path = "/setupnet/JHZXBindActivity")
class JHZXBindActivity : BaseActivity<JHZXBindVM>() {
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
        // Throwing here keeps the lateinit field from staying unset, because both observers later
        // read it for the product id.
        mQRShareBean = intent.getParcelableExtra<QRShareBean>("qr") ?: throw NullPointerException()
        val event = EventBus.getDefault().getStickyEvent(FamilyRoomEvent::class.java)
        vm.init(event?.familyRoomEntity, mQRShareBean.payload)
    }

    override fun initLiveData() {
        vm.familyDeviceBindLiveData.observe(this) {
            // Null is passed on as a failure with a null error, unlike the error LiveData, which
            // supplies its value.
            if (null != it) {
                val intent = Intent(this, ActivityNetBindSuccess::class.java)
                intent.putExtra("content", getString(R.string.net_bind_success))
                startActivity(intent)
            } else {
                RouterRuler.getInstance().startNetBindFailActivity(this, mQRShareBean.payload?.productId, null)
            }
            // This runs after either branch, so the bind screen never stays under the success or
            // fail screen.
            finish()
        }
        vm.familyDeviceBindLiveDataError.observe(this) {
            RouterRuler.getInstance()
                .startNetBindFailActivity(this, mQRShareBean.payload?.productId, it)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        vm.cancelCountdown()
    }
}
