/*
 * Shows the confirmation screen for removing a linked QQ or WeChat login, using AccountAndSafeVM
 * as its view model. initUi reads a ThirdUserInfo from the "third" extra, picks the title, icon
 * and text by its type, and gives the confirm button a ThirdAccountUnbindClickListener built from
 * that info and this activity. When the view model's unbindResult emits, the screen returns
 * RESULT_OK to its caller and closes.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.tsmart.cloud.entity.ThirdUserInfo
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.AccountAndSafeVM

/**
 * 解除第三方绑定界面
 */
class ActivityUnbindThirdAccount : BaseActivity<AccountAndSafeVM>() {

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_unbind_wechat_or_qq
    }

    override fun initLiveData() {
        // Any emitted value counts as success here, whatever it holds, and the caller learns of it
        // only through RESULT_OK.
        vm.unbindResult.observe(this, Observer {
            setResult(RESULT_OK)
            finish()
        })
    }

    override fun initData() {
        // nothing
    }

    override fun initUi() {
        intent?.also {
            // With no intent or no "third" extra nothing below runs, so the layout keeps its
            // defaults and the confirm button gets no listener.
            it.getParcelableExtra<ThirdUserInfo>("third")?.also { thirdUserInfo ->
                // 1: QQ, 2: 微信
                when (thirdUserInfo.type) {
                    // Type 1 puts the QQ icon and text into the views with wechat ids, and any
                    // type other than 1 or 2 leaves those views unchanged.
                    1 -> {
                        mTitleBar.setTitleText(getString(R.string.user_unbind_qq_titile))
                        findViewById<ImageView>(R.id.iv_unbind_wechat).setImageResource(R.drawable.personal_qq_icon)
                        findViewById<TextView>(R.id.tv_unbind_wechat).apply {
                            text = resources.getString(R.string.user_unbind_qq_text)
                        }
                    }
                    2 -> {
                        mTitleBar.setTitleText(getString(R.string.user_unbind_wechat_titlebar))
                        findViewById<ImageView>(R.id.iv_unbind_wechat).setImageResource(R.drawable.personal_wechat_icon)
                        findViewById<TextView>(R.id.tv_unbind_wechat).apply {
                            text = resources.getString(R.string.user_unbind_wechat_text)
                        }
                    }
                    else -> {
                    }
                }
                findViewById<TextView>(R.id.tv_confirm_unbind).setOnClickListener(
                    ThirdAccountUnbindClickListener(
                        thirdUserInfo,
                        this
                    )
                )
            }
        }
    }
}
