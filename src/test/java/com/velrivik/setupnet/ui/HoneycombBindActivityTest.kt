package com.velrivik.setupnet.ui

import android.content.Intent
import com.google.gson.JsonObject
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.base.bean.QRShareBean
import com.velrivik.base.bean.QRSharePayload
import com.velrivik.base.utils.MD5Util
import com.velrivik.base.utils.SPHelper
import com.velrivik.setupnet.BleTestBase
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.setupnet.R
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The QR code of a device: product id and MAC. */
fun qr(productId: String, mac: String): Intent = Intent().putExtra("qr", QRShareBean().apply {
    payload = QRSharePayload().apply { this.productId = productId; this.mac = mac }
})

class HoneycombBindActivityTest : BleTestBase() {
    // J-HoneycombBindActivity-1, J-HoneycombBindVM-1
    @Test
    fun scannedDeviceIsBoundIntoTheRoomThreeSecondsLater() {
        login()
        EventBus.getDefault().postSticky(FamilyRoomEvent().apply { familyRoomEntity = FamilyRoomEntity().apply { id = "r1002" } })
        val a = open<HoneycombBindActivity>(qr("p-air-sensor", "a4:c1:38:00:20:01"))
        idle(2000)
        assertNull(nextStarted())
        idle(1000)
        val done = awaitStarted().single()
        assertEquals(ActivityNetBindSuccess::class.java.name, done.component!!.className)
        assertEquals(app.getString(R.string.net_bind_success), done.getStringExtra("content"))
        assertTrue(a.isFinishing)
        assertEquals(MD5Util.encryption32("p-air-sensora4:c1:38:00:20:01"), SPHelper.getDeviceUid())
    }

    // J-HoneycombBindActivity-2
    @Test
    fun boundElsewhereFailsWithTheCloudMessageUnknownDeviceWithout() {
        login()
        open<HoneycombBindActivity>(qr("p-plug", "a4:c1:38:00:30:01"))
        open<HoneycombBindActivity>(qr("p-plug", "a4:c1:38:00:99:99"))
        idle(3000)
        val fails = awaitStarted(2)
        assertTrue(fails.all { it.component!!.className == ActivityNetBindFail::class.java.name && it.getStringExtra("productId") == "p-plug" })
        assertEquals(setOf("the device is bound to another account", null), fails.map { it.getStringExtra("errorMsg") }.toSet())
    }

    // J-HoneycombBindActivity-3
    @Test
    fun closedScreenBindsNothing() {
        val family = login()!!.id
        open<HoneycombBindActivity>(qr("p-air-sensor", "a4:c1:38:00:20:01"))
        idle(1000)
        opened.last().destroy()
        idle(10_000)
        await<JsonObject> { TSmartApi.TSmartDevice().familyDeviceBind(family, null, MD5Util.encryption32("p-air-sensora4:c1:38:00:20:01"), null, null, 1, it) }
        assertNull(nextStarted())
    }
}
