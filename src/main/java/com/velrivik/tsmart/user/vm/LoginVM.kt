/*
 * Drives the login screen: it checks entered credentials, sends password logins through
 * TSmartApi.TSmartUser, runs QQ or WeChat authorization and turns the resulting IUserInfo into a
 * server login, and loads protocol lists. Both the password route and the third-party route end in
 * an HttpUICallback tied to loginLiveData, so one observer of that field gets the TBUser whichever
 * route was taken. canLogin carries the check result, and each network call first turns on
 * loading.
 */
package com.velrivik.tsmart.user.vm

import android.app.Activity
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.UserVerifyUtil
import com.velrivik.lib.authorize.AuthorizePlatformFactory
import com.velrivik.lib.authorize.entity.QQUserInfo
import com.velrivik.lib.authorize.interfaces.IAuthorizeLoginCallback
import com.velrivik.lib.authorize.interfaces.IUserInfo
import com.velrivik.tsmart.cloud.entity.ProtocolDetailEntity
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R

/**
 * 登录VM
 */
class LoginVM : SmsCodeViewModel() {

    var loginLiveData: MutableLiveData<TBUser> = MutableLiveData()
    val canLogin = MutableLiveData<Boolean>()
    val thirdPartyLoginResult = MutableLiveData<IUserInfo>()

    val userProtocolLiveData = MutableLiveData<List<ProtocolDetailEntity>>()
    val privacyPolicyLiveData = MutableLiveData<List<ProtocolDetailEntity>>()

    /**
     * 校验是否可以进行登录
     *
     * @param account
     * @param password
     */
    fun checkCanLogin(account: String, password: String, ischeck: Boolean) {
        // Checks run in order and stop at the first failure with its toast, posting nothing to
        // canLogin; for example, an empty password with the box unticked reports only the
        // password.
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.user_login_account_empty)
            return
        }

        if (TextUtils.isEmpty(password)) {
            showToast(R.string.user_login_password_empty)
            return
        }
        if (!ischeck) {
            showToast(R.string.user_login_check)
            return
        }

        // Reached only with a non-empty account and password and the box ticked, so the posted
        // value rests on UserVerifyUtil.isPassword.
        var accountValid = false
        if (!TextUtils.isEmpty(account)) {
            accountValid = true
        }
        var passwordValid = false
        if (!TextUtils.isEmpty(password) && UserVerifyUtil.isPassword(password)) {
            passwordValid = true
        }
        canLogin.postValue(accountValid && passwordValid)
    }

    /**
     * 登录
     *
     * @param account
     * @param password
     */
    fun login(account: String, password: String) {
        showLoading(true)
        // Because of ?., no request is sent when TSmartUser() returns null; otherwise the reply is
        // delivered to loginLiveData.
        TSmartApi.TSmartUser()?.appLogin2(
            account, password,
            object : HttpUICallback<TBUser>(loginLiveData) {

            })
    }

    /**
     * qq登录
     */
    fun qqLogin(activity: Activity) {
        //没有安装客户端
        if (!AuthorizePlatformFactory.getQQPlatform().isClientValid) {
            showToast(activity.getString(R.string.user_third_login_not_install_client_qq))
            return
        }
        // A null userInfo on completion is dropped; only a non-null one goes on to
        // thirdAccountLogin.
        AuthorizePlatformFactory.getQQPlatform().doAuthorize(activity, object : IAuthorizeLoginCallback {
            override fun onComplete(userInfo: IUserInfo?) {
                userInfo?.apply {
                    thirdAccountLogin(this)
                }
            }

            override fun onError(code: Int, msg: String?) {
                // Code 0 shows nothing, any other code shows the generic failure message, and msg
                // is not used.
                if (code != 0) {
                    showToast(activity.getString(R.string.user_third_login_failure))
                }
            }

            override fun onCancel() {
                //取消
            }

        })
    }

    /**
     * 微信登录
     */
    fun weChatLogin(activity: Activity) {
        //没有安装客户端
        if (!AuthorizePlatformFactory.getWeChatPlatform().isClientValid) {
            showToast(activity.getString(R.string.user_third_login_not_install_client_wechat))
            return
        }
        // Same flow as qqLogin with the WeChat platform, its own not-installed message and the
        // same failure handling.
        AuthorizePlatformFactory.getWeChatPlatform().doAuthorize(activity, object : IAuthorizeLoginCallback {
            override fun onComplete(userInfo: IUserInfo?) {
                userInfo?.apply {
                    thirdAccountLogin(this)
                }
            }

            override fun onError(code: Int, msg: String?) {
                if (code != 0) {
                    showToast(activity.getString(R.string.user_third_login_failure))
                }
            }

            override fun onCancel() {
                //取消
            }

        })
    }

    /**
     * @param bean IUserInfo
     */
    private fun thirdAccountLogin(bean: IUserInfo) {
        showLoading(true)
        // 1: QQ, 2: 微信
        val openType = if (bean is QQUserInfo) {
            1
        } else {
            2
        }
        // The result goes to the same loginLiveData as password login, so the screen handles both
        // routes alike.
        TSmartApi.TSmartUser()?.thirdPartyLogin2(
            bean.openId,
            bean.token,
            openType,
            bean.nickname, object : HttpUICallback<TBUser>(loginLiveData) {
            })
    }

    /**
     * 获取协议
     */
    fun getUserProtocol() {
        showLoading(true)
        TSmartApi.TSmartUser()?.getProtocolList(
            object : HttpUICallback<List<ProtocolDetailEntity>>(userProtocolLiveData) {

            })
    }

    /**
     * 获取隐私政策
     */
    fun getPrivacyPolicy() {
        showLoading(true)
        // Same endpoint as getUserProtocol with no argument to tell them apart; only the receiving
        // LiveData differs.
        TSmartApi.TSmartUser()?.getProtocolList(
            object : HttpUICallback<List<ProtocolDetailEntity>>(privacyPolicyLiveData) {

            })
    }
}
