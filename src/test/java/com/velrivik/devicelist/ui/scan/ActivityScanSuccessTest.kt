/*
 * Exercises ActivityScanSuccess, the screen for a scanned share QR, and ActivityScanFail, the
 * screen it starts on errors. success() builds a QRShareBean whose common.type picks the flow and
 * puts it under the "qr" extra. Type 3 joins a family by invite id, and type 2 logs in on a TV of
 * a family. The button's click then calls the cloud. Results are read from toasts, finishing
 * states, and intents drained with nextStarted. XgEvent actions posted on EventBus are also
 * collected while the test is registered.
 */
package com.velrivik.devicelist.ui.scan

import android.content.Intent
import android.widget.TextView
import com.velrivik.base.bean.QRShareBean
import com.velrivik.base.bean.QRSharePayload
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.test.AppTestBase
import com.velrivik.tsmart.devicelist.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The scanned share QR (ActivityScanSuccess) and the scan-fail screen it leads to, over the stand-in cloud. */
class ActivityScanSuccessTest : AppTestBase() {
    /**
     * Actions of every XgEvent seen while this test object is registered on EventBus; the list
     * keeps order and duplicates, so a second post would show.
     */
    private val events = mutableListOf<String?>()

    @Subscribe
    fun on(e: XgEvent) { events += e.action }

    /**
     * A scanner screen is launched first so the tests can check that a successful or backed-out
     * flow finishes it too.
     */
    private fun scanner() = launch<ActivityScanQr>()
    private fun success(type: Int, invite: String?, family: String? = null) = launch<ActivityScanSuccess>(Intent().putExtra("qr", QRShareBean().apply {
        common = QRShareBean.Common().also { it.type = type }
        payload = QRSharePayload().also { it.inviteId = invite; it.inviteName = "Ann"; it.familyName = "Neighbour home"; it.familyId = family }
    }))
    private fun ActivityScanSuccess.button() = findViewById<TextView>(R.id.btn_login_on_tv)

    /**
     * Drains every started intent and launches the last one aimed at ActivityScanFail; last throws
     * NoSuchElementException if none was, which fails the test.
     */
    private fun fail(): ActivityScanFail = launch(generateSequence { nextStarted() }.last { it.component?.className == ActivityScanFail::class.java.name })
    /**
     * Title, error and hint texts, in that order.
     */
    private fun ActivityScanFail.texts() = listOf(R.id.base_tv_title, R.id.tv_qr_error, R.id.tv_qr_error_hint).map { findViewById<TextView>(it).text.toString() }

    @Test
    fun joinsTheInvitingFamilyOnce() {
        login()
        EventBus.getDefault().register(this)
        val qr = scanner()
        val a = success(3, "inv3001")
        // The invite text combines the payload's inviteName and familyName.
        assertEquals("Ann invites you to join the family Neighbour home", a.findViewById<TextView>(R.id.tv_login_on_tv).text)
        assertEquals("Join family", a.button().text)
        a.button().performClick()
        // Joining finishes the screen once the cloud call answers.
        waitUntil { a.isFinishing }
        EventBus.getDefault().unregister(this)
        // Exactly one family-list change event is posted by a join.
        assertEquals(listOf(Constant.TAG_FOR_FAMILY_LIST_CHANGE), events)
        assertEquals(app.getString(R.string.net_scan_join_family_success), lastToast())
        // The scanner launched before the join is finished as well.
        assertTrue(qr.isFinishing)
        val again = success(3, "inv3001")
        again.button().performClick()
        waitUntil { again.isFinishing }
        // The same invite a second time fails: the fail screen shows the join title with the
        // already-joined error and hint.
        assertEquals(listOf("Join family", app.getString(R.string.net_scan_qr_joined), app.getString(R.string.net_scan_qr_joined_hint)), fail().texts())
        success(3, null).button().performClick()
        // Even with no invite id the click leads to a started intent; the poll waits for one
        // carrying the int extra code 0.
        waitUntil { nextStarted()?.getIntExtra("code", -1) == 0 }
    }

    @Test
    fun logsInOnTheTvOfTheCurrentFamily() {
        login()
        val other = success(2, "tv1001", "f3001")
        assertEquals(app.getString(R.string.user_login_top_title), other.button().text)
        other.button().performClick()
        // The TV belongs to family f3001, not the logged-in family f1001, so the click only toasts
        // and starts no login.
        assertEquals(app.getString(R.string.device_list_not_in_family), lastToast())
        val qr = scanner()
        val a = success(2, "tv1001", "f1001")
        a.button().performClick()
        waitUntil { a.isFinishing }
        assertEquals(app.getString(R.string.net_scan_login_tv_success), lastToast())
        assertTrue(qr.isFinishing)
        success(2, "tv1001").button().performClick()
        // With no family id the login fails; the poll drains started intents until one carries
        // code 200140.
        waitUntil { generateSequence { nextStarted() }.any { it.getIntExtra("code", 0) == 200140 } }
        idle()
        // The toast left from the earlier success must have been replaced.
        assertNotEquals(app.getString(R.string.net_scan_login_tv_success), lastToast()) // a failed login is no success
        val f = launch<ActivityScanFail>(Intent().putExtra("title", "TV login").putExtra("tips", "x").putExtra("code", 7))
        // Launched directly: the title and the tips show as given and the hint stays empty for
        // code 7.
        assertEquals(listOf("TV login", "x", ""), f.texts())
    }

    @Test
    fun backClosesTheScannerReScanDoesNot() {
        login()
        var qr = scanner()
        success(3, "inv3001").onBackPressed()
        // Back on the success screen also finishes the scanner behind it.
        assertTrue(qr.isFinishing)
        qr = scanner()
        launch<ActivityScanFail>().apply { findViewById<TextView>(R.id.btn_re_scan).performClick(); assertTrue(isFinishing) }
        // Re-scan closes only the fail screen, so the scanner stays open for another try.
        assertFalse(qr.isFinishing)
        launch<ActivityScanFail>().onBackPressed()
        // Back on the fail screen, by contrast, also closes the scanner.
        assertTrue(qr.isFinishing)
    }

    // rule: without the "qr" extra the screen goes to the scan-fail screen
    @Test
    fun missingQrGoesToTheFailScreen() {
        login()
        val a = launch<ActivityScanSuccess>()
        assertTrue(a.isFinishing)
        // Only the last started intent is checked, so earlier starts during setup do not matter.
        assertEquals(ActivityScanFail::class.java.name, generateSequence { nextStarted() }.last().component!!.className)
    }
}
