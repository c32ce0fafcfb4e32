/*
 * Drives the splash screen through its branches: the consent popup when no consent is stored, the
 * routing once consent exists, and the ad countdown when an AdEntity comes in the launch intent.
 * Each route is read by taking the next started intent off the queue, so a check consumes the
 * intent it inspects and a later check sees only newer starts. Consent is kept in SPHelper, so
 * storing it in a test changes what the next launch in the same test does.
 */
package com.velrivik.tsmart.app.ui

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.timing.TimingView
import com.velrivik.devicelist.ui.HomeActivity
import com.velrivik.test.AppTestBase
import com.velrivik.tsmart.app.R
import com.velrivik.tsmart.cloud.entity.AdEntity
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The splash: consent popup on the first start, then guide / login / home, or the ad countdown. */
class AdActivityTest : AppTestBase() {
    /**
     * The consent prompt is a PopupWindow, so it is found through the application shadow's latest
     * popup rather than among the activity's views.
     */
    private fun popup() = shadowOf(app).latestPopupWindow.contentView

    private fun startedClass(): String? = nextStarted()?.component?.className

    /**
     * Stores consent first so the popup is skipped and the ad branch runs. Gson accepts the
     * single-quoted, unquoted-name JSON because its fromJson reads leniently. The 500 ms idle ends
     * with the countdown still running.
     */
    private fun launchAd(): AdActivity {
        SPHelper.setAgreePrivacy(true)
        val ad = Gson().fromJson("{title:'Sale',linkPath:'http://127.0.0.1:18080/pages/guide-add.html',filePath:'/none.png'}", AdEntity::class.java)
        return launch<AdActivity>(Intent().putExtra("ad", ad)).also { idle(500) }
    }

    private fun timing(a: Activity) = a.findViewById<TimingView>(R.id.view_timing)

    @Test
    fun consentPopupLinksOpenTheCloudProtocols() {
        // Without stored consent the countdown view stays hidden and only the popup shows.
        val ad = launch<AdActivity>().also { idle() }
        assertEquals(View.GONE, timing(ad).visibility)
        val content = popup().findViewById<TextView>(com.velrivik.base.R.id.base_tv_content)
        val text = content.text as Spanned
        for ((key, page) in listOf("User Agreement" to "agreement", "Privacy Policy" to "privacy")) {
            // Each link is found by where its label sits in the popup text, and single() fails
            // unless exactly one ClickableSpan covers it.
            val at = text.indexOf(key)
            text.getSpans(at, at + key.length, ClickableSpan::class.java).single().onClick(content)
            var web: Intent? = null
            // The page is not assumed to start inside onClick, so the test polls until an intent
            // is queued.
            waitUntil { web = nextStarted(); web != null }
            assertEquals(key, web!!.getStringExtra(Constant.KEY_FOR_WEB_PAGE_TITLE))
            assertEquals("http://127.0.0.1:18080/pages/$page.html", web!!.getStringExtra(Constant.KEY_FOR_WEB_PAGE_URL))
        }
    }

    @Test
    fun agreeStoresConsentAndOpensTheGuide() {
        val ad = launch<AdActivity>().also { idle() }
        popup().findViewById<View>(com.velrivik.base.R.id.tv_sure).performClick()
        assertTrue(SPHelper.isAgreePrivacy())
        assertEquals(GuideActivity::class.java.name, startedClass())
        assertTrue(ad.isFinishing)
    }

    @Test
    fun disagreeClosesTheApp() {
        val ad = launch<AdActivity>().also { idle() }
        popup().findViewById<View>(com.velrivik.base.R.id.tv_cancel).performClick()
        assertFalse(SPHelper.isAgreePrivacy())
        assertEquals(null, nextStarted())
        assertTrue(ad.isFinishing)
    }

    // first start -> guide; then no token -> login; a kept login -> home
    @Test
    fun withConsentAndNoAdRoutesByLaunchAndLogin() {
        SPHelper.put(Constant.SP_KEY_FOR_AGREE_PRIVACY, true)
        assertTrue(launch<AdActivity>().also { idle() }.isFinishing)
        assertEquals(GuideActivity::class.java.name, startedClass())
        launch<AdActivity>().also { idle() }
        assertEquals(ActivityLogin::class.java.name, startedClass())
        login()
        launch<AdActivity>().also { idle() }
        assertEquals(HomeActivity::class.java.name, startedClass())
    }

    // the ad shows for the countdown, then the splash routes on
    @Test
    fun adCountdownEndsInRouting() {
        val ad = launchAd()
        assertEquals(View.VISIBLE, timing(ad).visibility)
        assertTrue(timing(ad).isRunning())
        assertTrue(ad.findViewById<View>(R.id.image_ad).hasOnClickListeners())
        assertEquals(null, nextStarted())
        // With the 500 ms spent in launchAd, about 3.6 s pass in all, and by then the countdown
        // has ended and routed.
        idle(3100)
        assertEquals(ActivityLogin::class.java.name, startedClass())
    }

    @Test
    fun skipEndsTheCountdownAndRoutes() {
        val ad = launchAd()
        ad.findViewById<View>(R.id.btn_skip).performClick()
        // Skip routes at once, with no idle, and leaves the timer stopped.
        assertFalse(timing(ad).isRunning())
        assertEquals(ActivityLogin::class.java.name, startedClass())
    }

    // the ad page holds the splash until it comes back (left by Back)
    @Test
    fun adImageOpensItsPageAndRoutesOnReturn() {
        val ad = launchAd()
        ad.findViewById<View>(R.id.image_ad).performClick()
        val web = shadowOf(ad).nextStartedActivityForResult
        // The same intent also sits on the plain start queue. Taking it here keeps startedClass
        // from reading it as the routing start later.
        assertEquals(web.intent, nextStarted())
        assertEquals(100, web.requestCode)
        assertEquals(CommonWebPageActivity::class.java.name, web.intent.component!!.className)
        assertEquals("Sale", web.intent.getStringExtra(Constant.KEY_FOR_WEB_PAGE_TITLE))
        idle(3100)
        assertEquals(null, nextStarted())
        val page = launch<CommonWebPageActivity>(web.intent).apply { onBackPressed() }
        assertTrue(page.isFinishing)
        // Hands the result code that Back left on the page to the splash, which then routes on.
        shadowOf(ad).receiveResult(web.intent, shadowOf(page).resultCode, null)
        assertEquals(ActivityLogin::class.java.name, startedClass())
        // a page that ends without RESULT_OK (closed by the system) routes on too
        val again = launchAd()
        again.findViewById<View>(R.id.image_ad).performClick()
        val page2 = shadowOf(again).nextStartedActivityForResult
        assertEquals(page2.intent, nextStarted())
        idle(3100)
        shadowOf(again).receiveResult(page2.intent, Activity.RESULT_CANCELED, null)
        assertEquals(ActivityLogin::class.java.name, startedClass())
    }
}
