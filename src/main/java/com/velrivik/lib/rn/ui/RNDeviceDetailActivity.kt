/*
 * Hosts a React Native screen: it passes launch options taken from the starting intent and listens
 * for three app-local broadcasts that close the screen or show or hide a loading dialog. The
 * receiver is registered in onCreate and unregistered in onDestroy, so RnFuncBroadcast's UI
 * requests take effect only while this activity exists. The launch options take one of two shapes
 * depending on the "isDevice" extra, and both carry the app language.
 */
package com.velrivik.lib.rn.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.facebook.react.ReactActivityDelegate
import com.velrivik.lib.rn.TBReactNative
import com.velrivik.base.utils.DialogUtil
import com.velrivik.tsmart.utils.AppLanguageUtils

/**
 * RN接入页面
 */
@Route(path = "/rn/RNPageActivity")
class RNDeviceDetailActivity : BaseRNActivity() {
    /**
     * Kept so that onDestroy unregisters the same instance it registered.
     */
    private var mReceiver: FinishActivityReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intentFilter = IntentFilter()
        intentFilter.addAction(ACTION_RN_DEVICE_DETAIL_ACTIVITY)
        intentFilter.addAction(ACTION_RN_SHOW_LOADING_ACTIVITY)
        intentFilter.addAction(ACTION_RN_DISMISS_LOADING_ACTIVITY)
        mReceiver = FinishActivityReceiver()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app, which is why senders
            // set the app package. Older versions use the plain overload.
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(mReceiver, intentFilter)
        }
    }

    override fun createReactActivityDelegate(): ReactActivityDelegate {
        return object : ReactActivityDelegate(this, mainComponentName) {
            override fun getLaunchOptions(): Bundle? {
                val bundle = Bundle()
                // "isDevice" defaults to true, so an intent without it gets the device keys, while
                // false switches to the group keys. Missing string extras are stored as null.
                if (intent.getBooleanExtra("isDevice", true)) {
                    bundle.putBoolean("demo", intent.getBooleanExtra("demo", false))
                    bundle.putString("productId", intent.getStringExtra("productId"))
                    bundle.putString("deviceId", intent.getStringExtra("deviceId"))
                    bundle.putString("device", intent.getStringExtra("device"))
                    bundle.putString("baseURL", TBReactNative.getBaseUrl())
                } else {
                    bundle.putString("groupId", intent.getStringExtra("groupId"))
                    bundle.putString("abstractId", intent.getStringExtra("abstractId"))
                    bundle.putString("familyId", intent.getStringExtra("familyId"))
                }
                bundle.putString("language", AppLanguageUtils.getAppLanguage().toString())
                return bundle
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here clears a loading dialog left open if the screen closes before a dismiss
        // broadcast arrives.
        mReceiver?.let { unregisterReceiver(it) }
        DialogUtil.dismissLoading()
    }

    private inner class FinishActivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                ACTION_RN_DEVICE_DETAIL_ACTIVITY -> {
                    finish()
                }

                ACTION_RN_SHOW_LOADING_ACTIVITY -> {
                    val text = intent.getStringExtra("showText")
                    // Missing or empty text shows a dialog with no message. Only "connectBle" gets
                    // a localized message, and any other value also gets no message.
                    if (TextUtils.isEmpty(text)) {
                        DialogUtil.showLoading(this@RNDeviceDetailActivity, "", true)
                    } else {
                        if ("connectBle" == text) {
                            val language = AppLanguageUtils.getAppLanguage().toString()
                            // Any language string containing "zh", for example "zh_CN", gets the
                            // Chinese message, and all others get English.
                            if (language.indexOf("zh") != -1) {
                                DialogUtil.showLoading(this@RNDeviceDetailActivity, "正在连接设备...", true)
                            } else {
                                DialogUtil.showLoading(this@RNDeviceDetailActivity, "Connecting...", true)
                            }
                        } else {
                            DialogUtil.showLoading(this@RNDeviceDetailActivity, "", true)
                        }
                    }
                }

                ACTION_RN_DISMISS_LOADING_ACTIVITY -> {
                    DialogUtil.dismissLoading()
                }
            }
        }
    }

    companion object {
        /**
         * These plain action strings are shared with RnFuncBroadcast, which uses the same
         * constants when sending.
         */
        const val ACTION_RN_DEVICE_DETAIL_ACTIVITY = "ACTION_RN_DEVICE_DETAIL_ACTIVITY"
        const val ACTION_RN_SHOW_LOADING_ACTIVITY = "ACTION_RN_SHOW_LOADING_ACTIVITY"
        const val ACTION_RN_DISMISS_LOADING_ACTIVITY = "ACTION_RN_DISMISS_LOADING_ACTIVITY"
    }
}
