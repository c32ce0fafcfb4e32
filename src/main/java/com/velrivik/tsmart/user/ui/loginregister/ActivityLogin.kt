/*
 * Login screen whose buttons ask LoginVM to act and whose LiveData observers react to the results.
 * A login tap sends the inputs for checking, a passed check starts the actual login, and a login
 * result opens home and closes this screen. Agreement and privacy taps fetch lists, and the first
 * matching entry opens in the web page activity.
 */
package com.velrivik.tsmart.user.ui.loginregister

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SingleToast
import com.velrivik.tsmart.cloud.entity.ProtocolDetailEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.LoginVM

/**
 * Login: account and password with the agreement box, or QQ / WeChat sign-in. A logged-in user
 * goes home. The agreement and privacy links open the cloud's protocol pages.
 */
class ActivityLogin : BaseActivity<LoginVM>() {

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_login
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_login_top_title))
        // The activity is the listener for all five views; onClick tells them apart by id.
        for (id in intArrayOf(R.id.btn_login, R.id.tv_protocol, R.id.tv_privacy, R.id.btn_login_qq, R.id.btn_login_wechat)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun initData() {
    }

    override fun initLiveData() {
        vm.canLogin.observe(this, Observer {
            if (it == true) {
                // Reads the fields again at this moment, so any text changed after the tap is what
                // gets sent.
                vm.login(account(), password())
            } else {
                SingleToast.show(this, getString(R.string.user_login_password_format))
            }
        })
        vm.loginLiveData.observe(this, Observer {
            if (it != null) {
                RouterRuler.getInstance().startHomeActivity(this)
                // finish removes login from the back stack, so Back from home does not return
                // here.
                finish()
            }
        })
        // Entries with type 1 are the agreement; if the list is null or holds none, nothing opens.
        vm.userProtocolLiveData.observe(this, Observer { list ->
            list?.firstOrNull { it.type == 1 }?.let { toH5Page(it, R.string.user_login_top_title_hint_protocol_h5_title) }
        })
        vm.privacyPolicyLiveData.observe(this, Observer { list ->
            list?.firstOrNull { it.type == 2 }?.let { toH5Page(it, R.string.user_login_top_title_hint_privacy_h5_title) }
        })
    }

    /**
     * The account is trimmed, so "  bob " sends "bob"; the password is kept as typed, spaces
     * included.
     */
    private fun account() = findViewById<EditText>(R.id.et_account).text.toString().trim()

    private fun password() = findViewById<EditText>(R.id.et_password).text.toString()

    private fun toH5Page(protocol: ProtocolDetailEntity, title: Int) {
        val intent = Intent(this, CommonWebPageActivity::class.java)
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, getString(title))
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, protocol.url)
        startActivity(intent)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_login -> vm.checkCanLogin(account(), password(), findViewById<CheckBox>(R.id.cb_agreement).isChecked)
            R.id.tv_protocol -> vm.getUserProtocol()
            R.id.tv_privacy -> vm.getPrivacyPolicy()
            R.id.btn_login_qq -> vm.qqLogin(this)
            R.id.btn_login_wechat -> vm.weChatLogin(this)
            else -> {}
        }
    }
}
