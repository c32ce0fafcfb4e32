/*
 * Tests the sensor bind screen, which is opened from a scanned QR code and binds the device into
 * the sticky room after a countdown. The qr helper builds the launch intent from a product id and
 * a MAC, and the JHZX tests use it as well. The bind succeeds, fails with the cloud's message, or
 * fails with no message. A screen destroyed before its countdown ends must never post a bind
 * result.
 */
package com.velrivik.setupnet.ui

import android.content.Intent
import androidx.lifecycle.ViewModelProviders
import com.velrivik.base.bean.QRShareBean
import com.velrivik.base.bean.QRSharePayload
import com.velrivik.base.utils.MD5Util
import com.velrivik.base.utils.SPHelper
import com.velrivik.setupnet.BleTestBase
import com.velrivik.setupnet.vm.HoneycombBindVM
import com.velrivik.tsmart.setupnet.R
import org.junit.Assert.*
import org.junit.Test

/**
 * Top-level so the other test classes in this package can build the same QR intent.
 */
fun qr(productId: String, mac: String): Intent = Intent().putExtra("qr", QRShareBean().apply {
    payload = QRSharePayload().apply { this.productId = productId; this.mac = mac }
})

class HoneycombBindActivityTest : BleTestBase() {
    @Test
    fun scannedDeviceIsBoundIntoTheRoomThreeSecondsLater() {
        login()
        roomAndFix()
        val a = open<HoneycombBindActivity>(qr("p-presence", "a4:c1:38:00:20:05"))
        idle(1500) // the bind runs on the tick where 7 whole seconds remain: 2 to 3 s in, by the timer's phase
        // Nothing has started after 1.5 s, so the bind has not yet completed.
        assertNull(nextStarted())
        idle(1500)
        val done = awaitStarted().single()
        assertTrue(done.opens(ActivityNetBindSuccess::class) && a.isFinishing)
        assertEquals(app.getString(R.string.net_bind_success), done.getStringExtra("content"))
        // The saved device uid is the MD5 of the product id followed by the MAC: "p-presence" +
        // "a4:c1:38:00:20:05".
        assertEquals(MD5Util.encryption32("p-presencea4:c1:38:00:20:05"), SPHelper.getDeviceUid())
    }

    @Test
    fun boundElsewhereFailsWithTheCloudMessageUnknownDeviceWithout() {
        login()
        open<HoneycombBindActivity>(qr("p-plug", "a4:c1:38:00:30:01"))
        // Two screens at once: the first MAC fails with the cloud's message, and the second fails
        // with no errorMsg.
        open<HoneycombBindActivity>(qr("p-plug", "a4:c1:38:00:99:99"))
        idle(3000)
        val fails = awaitStarted(2)
        assertTrue(fails.all { it.opens(ActivityNetBindFail::class) && it.getStringExtra("productId") == "p-plug" })
        // The results are compared as a set, because the order of the two failures is not fixed.
        assertEquals(setOf("the device is bound to another account", null), fails.map { it.getStringExtra("errorMsg") }.toSet())
    }

    @Test
    fun closedScreenStopsItsCountdown() {
        val a = open<HoneycombBindActivity>(qr("p-air-sensor", "a4:c1:38:00:20:01"))
        var posted = false
        ViewModelProviders.of(a).get(HoneycombBindVM::class.java).familyDeviceBindLiveData.observeForever { posted = true }
        opened.last().destroy()
        // 11 s of idle time runs well past the bind tick, yet a destroyed screen must post
        // nothing.
        idle(11_000)
        assertFalse(posted)
    }
}
