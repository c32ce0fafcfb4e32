/*
 * Drives the screen that a tapped push notification opens and checks where each kind of push
 * leads. The push helper builds the launching intent from a message type, a fixed title and an
 * optional JSON body, and started reads back the class of the next screen the app asked to open.
 * The tests call login before the branches that need it, so each test covers the same push before
 * and after login. One test registers itself on EventBus only around a single push, so the onEvent
 * field holds that push's event alone.
 */
package com.velrivik.messagecenter.ui

import android.content.Intent
import android.widget.TextView
import com.google.gson.Gson
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.R
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.devicelist.ui.HomeActivity
import com.velrivik.messagecenter.entity.TBPushMessageBodyEntity
import com.velrivik.roomba.device.ui.more.VolumeAdjustmentActivity
import com.velrivik.test.AppTestBase
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** A tapped push: the family invite dialog, or routing to message center, device or web page by login state. */
class MessageTransferActivityTest : AppTestBase() {
    /**
     * Set by onEvent while this test is registered on EventBus, and polled through waitUntil, so
     * it stays null until the device push posts its event.
     */
    private var event: XgEvent? = null

    @Subscribe
    fun onEvent(e: XgEvent) { event = e }

    /**
     * Gson's fromJson reads leniently, so the single-quoted bodies below parse. A null body leaves
     * the PUSH_MESSAGE extra out altogether.
     */
    private fun push(type: Int, body: String?) = launch<MessageTransferActivity>(Intent()
        .putExtra("PUSH_MESSAGE_TYPE", type).putExtra("PUSH_MESSAGE_TITLE", "Family invite")
        .apply { body?.let { putExtra("PUSH_MESSAGE", Gson().fromJson(it, TBPushMessageBodyEntity::class.java)) } })

    /**
     * Null when no screen start is queued, so an assertEquals on it also fails when nothing was
     * opened.
     */
    private fun started(): String? = nextStarted()?.component?.className

    @Test
    fun inviteAcceptJoinsTheFamily() {
        // Type 0 with no body and no login finishes the screen at once, with no dialog.
        assertTrue(push(0, null).isFinishing)
        login()
        val a = push(0, "{id:'msg3002',text:'Neighbour invites you'}")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Family invite", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("Neighbour invites you", dialog.findViewById<TextView>(R.id.base_tv_msg).text.toString())
        // Tapping the right-hand button accepts the invite, and idle lets the click's work run so
        // the loading dialog becomes the latest dialog.
        dialog.findViewById<TextView>(R.id.base_tv_right_btn).performClick()
        idle()
        val loading = ShadowDialog.getLatestDialog()
        assertNotNull(loading.findViewById<TextView>(R.id.base_tv_loading))
        // The screen is asserted as finishing only after the loading dialog closes.
        waitUntil { !loading.isShowing }
        assertTrue(a.isFinishing)
        // The accepted invite is checked against the cloud: family f3001 must now appear in the
        // family list.
        val families = await<List<FamilyEntity>> { TSmartApi.TSmartFamily().getFamilyList(it) }!!
        assertTrue(families.any { it.id == "f3001" })
    }

    // no login -> login; a kept login -> home, then the page
    @Test
    fun otherPushRoutesByLoginState() {
        val web = "{id:'m9',msgType:2,url:'http://127.0.0.1:18080/pages/reset.html'}"
        // Before login, a type 5 push finishes straight away and opens the login screen.
        assertTrue(push(5, web).isFinishing)
        assertEquals(ActivityLogin::class.java.name, started())
        login()
        TSmartApi.init(app)
        // After login and TSmartApi.init, the same push opens HomeActivity first. The web page is
        // started only after a further 1500 ms of idle time.
        push(5, web)
        assertEquals(HomeActivity::class.java.name, started())
        idle(1500)
        val page = nextStarted()!!
        assertEquals(CommonWebPageActivity::class.java.name, page.component!!.className)
        // A msgType 2 body gets the fixed title "System message", and its url is passed through
        // unchanged.
        assertEquals("System message", page.getStringExtra(Constant.KEY_FOR_WEB_PAGE_TITLE))
        assertEquals("http://127.0.0.1:18080/pages/reset.html", page.getStringExtra(Constant.KEY_FOR_WEB_PAGE_URL))
    }

    // message centre; robot, Wi-Fi and Bluetooth devices
    @Test
    fun loggedInPushOpensItsTarget() {
        login()
        push(5, "{id:'msg1001',msgType:0}")
        assertEquals(MessageCenterActivity::class.java.name, started())
        launch<MessageCenterActivity>()
        push(5, "{id:'msg1001',msgType:0}")
        // A second message-centre push after MessageCenterActivity is launched starts nothing.
        assertNull("the message centre is on top already", nextStarted())
        push(5, "{id:'d1009',msgType:1}")
        var robot: Intent? = null
        // Polls in 100 ms idle steps, because the device push opens its screen asynchronously.
        waitUntil { idle(100); robot = nextStarted(); robot != null }
        assertEquals(VolumeAdjustmentActivity::class.java.name, robot!!.component!!.className)
        assertEquals("d1009", robot!!.getStringExtra("deviceId"))
        // Registered only for the d1001 push, so the captured event cannot come from an earlier
        // push.
        EventBus.getDefault().register(this)
        push(5, "{id:'d1001',msgType:1}")
        waitUntil { idle(100); event != null }
        EventBus.getDefault().unregister(this)
        assertEquals(Constant.EVENT_ACTION_FOR_DEVICE_LOADING, event!!.action)
        // The event carries the product id as objArg and the device id as strArg.
        assertEquals("p-plug", event!!.objArg)
        assertEquals("d1001", event!!.strArg)
        // d1005 gets only a toast and starts no screen.
        push(5, "{id:'d1005',msgType:1}")
        waitUntil { idle(100); lastToast() != null }
        assertEquals("This device type is not supported yet", lastToast())
        assertNull(nextStarted())
    }
}
