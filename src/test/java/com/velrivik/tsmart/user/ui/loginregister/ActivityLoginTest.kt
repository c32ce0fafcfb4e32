/*
 * Exercises the login screen end to end: typed account and password, the agreement checkbox, QQ
 * and WeChat sign-in, and the agreement and privacy links. Results are read from the last toast,
 * the next started intent and the stored userId. Third-party sign-in depends on JVM-wide system
 * properties that the authorize platforms read, so that test clears them in finally to keep them
 * out of later tests.
 */
package com.velrivik.tsmart.user.ui.loginregister

import android.content.pm.PackageInfo
import android.widget.CheckBox
import android.widget.EditText
import com.velrivik.base.constant.Constant
import com.velrivik.devicelist.ui.HomeActivity
import com.velrivik.test.AppTestBase
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The login screen and its LoginVM against the stand-in cloud. */
class ActivityLoginTest : AppTestBase() {
    private fun ActivityLogin.tap(id: Int) = findViewById<android.view.View>(id).performClick()

    /**
     * agreed defaults to true, so callers pass it only to test the unticked box. The idle lets the
     * click's work run before the caller checks anything.
     */
    private fun ActivityLogin.fill(account: String, password: String, agreed: Boolean = true) {
        findViewById<EditText>(R.id.et_account).setText(account)
        findViewById<EditText>(R.id.et_password).setText(password)
        findViewById<CheckBox>(R.id.cb_agreement).isChecked = agreed
        tap(R.id.btn_login)
        idle()
    }

    // login POST without a token
    @Test
    fun loginWithAgreementOpensHome() {
        val login = launch<ActivityLogin>()
        login.fill(ACCOUNT, PASSWORD)
        // Login answers asynchronously, so the test waits for the screen to finish before it reads
        // the started intent.
        waitUntil { login.isFinishing }
        assertEquals(HomeActivity::class.java.name, nextStarted()!!.component!!.className)
        assertEquals("u1001", TSmartApi.TSmartUser().userId)
    }

    // empty account, empty password, unticked box, bad password: a toast each, nothing sent
    @Test
    fun loginChecksGiveToastsAndSendNothing() {
        val login = launch<ActivityLogin>()
        // Each case changes one input of an otherwise valid login, so each toast belongs to
        // exactly one check.
        for ((input, toast) in listOf(
            Triple("", PASSWORD, true) to "Please enter your account",
            Triple(ACCOUNT, "", true) to "Please enter your password",
            Triple(ACCOUNT, PASSWORD, false) to "Please read and accept the User Agreement and the Privacy Policy",
            Triple(ACCOUNT, "a b", true) to "The password format is not valid")) {
            login.fill(input.first, input.second, input.third)
            assertEquals(toast, lastToast())
        }
        // Gives any request that had been sent time to finish, so the checks below would catch it.
        idle(1000)
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(TSmartApi.TSmartUser().isHttpLogin)
        assertFalse(login.isFinishing)
    }

    // no client -> its toast; a client that fails -> failure toast;
    // an account the cloud does not know -> its error; the demo user's WeChat -> home
    @Test
    fun thirdPartyLoginNeedsTheClient() {
        val login = launch<ActivityLogin>()
        login.tap(R.id.btn_login_qq); idle()
        assertEquals("QQ is not installed", lastToast())
        login.tap(R.id.btn_login_wechat); idle()
        assertEquals("WeChat is not installed", lastToast())
        // With the QQ package installed the client check passes. No account property is set,
        // though, so authorization fails and the generic failure toast shows.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        login.tap(R.id.btn_login_qq); idle()
        assertEquals("Sign-in failed", lastToast())
        try {
            // The value is "openId,token,nickname". No user is bound to this openId, so the cloud
            // refuses and its message becomes the toast.
            System.setProperty("tsmart.qq.account", "qq-nobody,t1,Nobody")
            login.tap(R.id.btn_login_qq)
            waitUntil { lastToast() == "third-party account not bound" }
            System.setProperty("tsmart.wechat.account", "wx-demo-openid,t2,Demo WeChat")
            login.tap(R.id.btn_login_wechat)
            waitUntil { login.isFinishing }
            assertEquals(HomeActivity::class.java.name, nextStarted()!!.component!!.className)
            assertEquals("u1001", TSmartApi.TSmartUser().userId)
        } finally {
            System.clearProperty("tsmart.qq.account")
            System.clearProperty("tsmart.wechat.account")
        }
    }

    @Test
    fun protocolLinksOpenTheCloudPages() {
        val login = launch<ActivityLogin>()
        for ((id, page) in listOf(R.id.tv_protocol to "agreement", R.id.tv_privacy to "privacy")) {
            login.tap(id)
            var web: android.content.Intent? = null
            waitUntil { web = nextStarted(); web != null }
            assertEquals("http://127.0.0.1:18080/pages/$page.html", web!!.getStringExtra(Constant.KEY_FOR_WEB_PAGE_URL))
        }
        assertFalse(login.isFinishing)
    }
}
