/*
 * Handles a tapped push message from the extras "PUSH_MESSAGE_TYPE", "PUSH_MESSAGE_TITLE" and
 * "PUSH_MESSAGE". Type 0 shows a family invite dialog whose answer goes to
 * MessageTransferActivityVM, and the screen closes when that answer's result arrives or the dialog
 * is dismissed unanswered. Any other type finishes at once after routing the body, by msgType, to
 * the message center, a device detail screen or a web page, started from whatever activity
 * ActivityManager reports as current. When the HTTP session is not logged in, routing waits for
 * login or a delayed start from the home screen.
 */
package com.velrivik.messagecenter.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.HttpUICallback
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SingleToast
import com.velrivik.base.utils.StatusNavigationBarUtils
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.rn.ui.RNDeviceDetailActivity
import com.velrivik.messagecenter.entity.TBPushMessageBodyEntity
import com.velrivik.messagecenter.vm.MessageTransferActivityVM
import com.velrivik.tsmart.cloud.entity.LineTypeEnum
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.messagecenter.R

import org.greenrobot.eventbus.EventBus

class MessageTransferActivity : AppCompatActivity() {
    private lateinit var vm: MessageTransferActivityVM

    /**
     * Schedules the delayed skipMessage call after the home screen is started.
     */
    private val handler = Handler()

    /**
     * Kept as fields because observeForever is not tied to this lifecycle, so onDestroy must pass
     * these same instances to removeObserver.
     */
    private val toastObserve = Observer<String> { playToast(it) }
    private val toastObserveRes = Observer<Int> { playToast(it) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusNavigationBarUtils.setLightStatusBar(this, true)
        vm = ViewModelProviders.of(this)[MessageTransferActivityVM::class.java]
        // Observers are registered before initData so toasts, loading and the invite result from
        // the dialog are caught.
        initLiveData()
        initData()
    }

    private fun initData() {
        // A missing type reads as -1 and takes the non-invite branch, where a missing body just
        // finishes.
        val type = intent.getIntExtra("PUSH_MESSAGE_TYPE", -1)
        val title = intent.getStringExtra("PUSH_MESSAGE_TITLE")
        val message =
            intent.getParcelableExtra<TBPushMessageBodyEntity>("PUSH_MESSAGE")
        if (type == 0) {
            if (message != null) {
                showFamilyInvite(title, message)
            } else {
                finish()
            }
        } else {
            if (message != null) {
                skipMessageHandle(message)
            }
            // Finishes even when routing is deferred; skipMessage navigates from the current
            // activity, not from this one.
            finish()
        }
    }

    private fun initLiveData() {
        vm.toastShow.observeForever(toastObserve)
        vm.toastShowRes.observeForever(toastObserveRes)
        // Comparing with true treats a null value as hide.
        vm.loadingShow.observe(this, Observer { if (it == true) showLoading() else dismissLoading() })
        // Any emitted value closes the screen.
        vm.familyInviteAccept.observe(this, Observer { finish() })
    }

    private fun skipMessageHandle(message: TBPushMessageBodyEntity) {
        if (TSmartApi.TSmartUser().isHttpLogin) {
            skipMessage(message)
        } else {
            // With no refresh token only login is opened and the message is dropped.
            if (TextUtils.isEmpty(TSmartApi.TSmartUser().refreshToken)) {
                RouterRuler.getInstance().startLoginActivity(this, null)
            } else {
                RouterRuler.getInstance().startHomeActivity(this)
                // After 1500 ms skipMessage runs from whichever activity is then current, normally
                // the started home screen.
                handler.postDelayed({
                    skipMessage(message)
                }, 1500)
            }
        }
    }

    private fun showFamilyInvite(title: String?, message: TBPushMessageBodyEntity) {
        val entity = DialogCommonEntity()
        entity.title = title
        entity.titleSize = 18
        entity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        entity.canceledOnTouchOutside = false
        entity.msg = message.text
        entity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        entity.msgGravity = Gravity.CENTER
        entity.msgSize = 14
        entity.leftBtnText = getString(R.string.user_refused_join)
        entity.leftTextColorRes = R.color.color_text_hint
        // Set by either button so the dismiss listener can tell an answer from a plain dismissal.
        var answered = false
        entity.leftClick = View.OnClickListener {
            answered = true
            val id = message.id
            // Refusing sends 2; accepting below sends 1, each with the message id as the invite
            // id.
            vm.familyInviteAccept(id, 2)
            DialogUtil.dismissDialog()
        }
        entity.rightBtnText = getString(R.string.user_accept_invite)
        entity.rightTextColorRes = R.color.color_text_garnet
        entity.rightClick = View.OnClickListener {
            answered = true
            val id = message.id
            vm.familyInviteAccept(id, 1)
            DialogUtil.dismissDialog()
        }
        // A dismissal without an answer closes this screen; after a button the answer's result
        // (familyInviteAccept) closes it, so its toast and loading still show.
        entity.dismissListener = DialogInterface.OnDismissListener { if (!answered) finish() }
        DialogUtil.showCommonTipDialog(this, entity)
    }


    private fun skipMessage(msg: TBPushMessageBodyEntity) {
        val currentActivity = ActivityManager.getManager().getCurrentActivity()
        // With no current activity nothing happens; msgType values other than 0, 1 and 2 are also
        // ignored.
        if (currentActivity != null) {
            when (msg.msgType) {
                // Skipped when the message center is already on top, avoiding a second copy.
                0 -> if (currentActivity.javaClass != MessageCenterActivity::class.java) {                       //跳转消息中心
                    RouterRuler.getInstance().startMessageCenterActivity(currentActivity)
                }
                // The message id is used as the device id; after a successful fetch the broadcast
                // is sent, then the detail screen opens 500 ms later from the captured activity.
                1 -> TSmartApi.TSmartDevice().getDeviceInfo_210(msg.id, object :
                    HttpUICallback<TBDevice>() {
                    override fun onSuccess(iHttpBaseTask: IHttpBaseTask, tbDevice: TBDevice) {
                        super.onSuccess(iHttpBaseTask, tbDevice)
                        sendBroadcast(Intent(RNDeviceDetailActivity.ACTION_RN_DEVICE_DETAIL_ACTIVITY))
                        Handler().postDelayed({
                            if(tbDevice != null){
                                gotoDeviceDetail(currentActivity, tbDevice)
                            }
                        }, 500)
                    }
                })
                2 -> {
                    // Any open web page screen is closed first, so the message URL opens in a
                    // fresh one titled as a system message.
                    ActivityManager.getManager().CloseActivity(CommonWebPageActivity::class.java)
                    //跳转h5页面
                    val intent = Intent(currentActivity, CommonWebPageActivity::class.java)
                    intent.putExtra(
                        Constant.KEY_FOR_WEB_PAGE_TITLE,
                        getString(R.string.message_center_system_message)
                    )
                    intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, msg.url)
                    currentActivity.startActivity(intent)
                }
            }
        }
    }

    fun gotoDeviceDetail(context: Activity, device: TBDevice) {
        // These two product ids open the roomba screen by device id; other devices go through the
        // line type check.
        if (device.productId == "87d07a60b8ad4a299c350e520203378a" || device.productId == "9c50e705e0d94b459b8f8d2ecb94545c") {
            RouterRuler.getInstance().startRoombaActivity(context, device.deviceId)
        } else {
            // WIFI, HONEYCOMB and NB devices are opened by posting an XgEvent with
            // EVENT_ACTION_FOR_DEVICE_LOADING, product id in objArg and device id in strArg, for
            // an EventBus subscriber; other line types get a toast.
            if (device.lineType == LineTypeEnum.WIFI.value || device.lineType == LineTypeEnum.HONEYCOMB.value || device.lineType == LineTypeEnum.NB.value) {
                val event =
                    XgEvent()
                event.action = Constant.EVENT_ACTION_FOR_DEVICE_LOADING
                event.objArg = device.productId
                event.strArg = device.deviceId
                EventBus.getDefault().post(event)
            } else {
                playToast(getString(R.string.device_list_developing))
            }
        }
    }


    private fun playToast(msg: String?) {
        // Uses the application context so the toast can outlive this screen, which usually
        // finishes right away.
        SingleToast.show(applicationContext, msg)
    }

    private fun playToast(msgRes: Int?) {
        // A null resource id shows nothing.
        if (msgRes != null) {
            playToast(getString(msgRes))
        }
    }


    private fun showLoading() {
        DialogUtil.showLoading(this, "", true)
    }

    private fun dismissLoading() {
        DialogUtil.dismissLoading()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Required because observeForever observers are never removed automatically.
        vm.toastShow.removeObserver(toastObserve)
        vm.toastShowRes.removeObserver(toastObserveRes)
    }
}
