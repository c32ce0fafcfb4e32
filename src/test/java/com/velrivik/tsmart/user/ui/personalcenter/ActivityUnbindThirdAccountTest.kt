/*
 * Opens the unbind screen with a ThirdUserInfo of type 1 (QQ) or type 2 (WeChat) and confirms
 * through the dialog the screen shows. If the cloud accepts the unbind, the screen finishes with
 * RESULT_OK, and a third-party sign-in then confirms that the binding is gone. If the cloud
 * refuses, its message shows and the screen stays open.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.google.gson.Gson
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.test.AppTestBase
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.cloud.entity.ThirdUserInfo
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Unbinding a QQ / WeChat account: texts by type, confirm dialog, the cloud's unbind, RESULT_OK. */
class ActivityUnbindThirdAccountTest : AppTestBase() {
    private fun open(type: Int) = launch<ActivityUnbindThirdAccount>(
        Intent().putExtra("third", Gson().fromJson("{type:$type}", ThirdUserInfo::class.java)))

    private fun confirmUnbind(a: ActivityUnbindThirdAccount) {
        a.findViewById<TextView>(R.id.tv_confirm_unbind).performClick()
        // The first click only opens a confirmation dialog; its right button performs the unbind.
        ShadowDialog.getLatestDialog().findViewById<TextView>(com.velrivik.base.R.id.base_tv_right_btn).performClick()
    }

    @Test
    fun qqTypeShowsQqTexts() {
        val a = open(1)
        assertEquals("Unbind QQ", a.titleBar.tv_title.text.toString())
        // Both types put their text into the same TextView, tv_unbind_wechat.
        assertEquals(a.getString(R.string.user_unbind_qq_text), a.findViewById<TextView>(R.id.tv_unbind_wechat).text.toString())
    }

    // POST with the token: WeChat sign-in no longer works afterwards
    @Test
    fun confirmUnbindsAtTheCloudAndReturnsOk() {
        login()
        val a = open(2)
        assertEquals("Unbind WeChat", a.titleBar.tv_title.text.toString())
        confirmUnbind(a)
        waitUntil { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        var code = 0
        // openType 2 matches the WeChat binding that was just removed, so the cloud finds no user
        // with this openId and answers 403.
        TSmartApi.TSmartUser().thirdPartyLogin2("wx-demo-openid", "t", 2, "Demo", object : HttpFormatCallback<TBUser>() {
            override fun onSuccess(task: IHttpBaseTask, t: TBUser) { code = 200 }
            override fun onFailure(task: IHttpBaseTask, c: Int, msg: String) { code = c }
        })
        waitUntil { code != 0 }
        assertEquals(403, code)
    }

    // error path: the cloud refuses (no login) -> its message, no RESULT_OK, the screen stays
    @Test
    fun refusedUnbindKeepsTheScreen() {
        val a = open(2)
        confirmUnbind(a)
        waitUntil { lastToast() != null }
        assertEquals("login required", lastToast())
        // Waits a little so that a late finish would still be caught by the check below.
        idle(500)
        assertFalse(a.isFinishing)
    }
}
