package com.velrivik.setupnet.ui

import com.velrivik.base.utils.MD5Util
import com.velrivik.setupnet.BleTestBase
import com.velrivik.tsmart.interfaces.TSmartApi
import org.junit.Assert.*
import org.junit.Test

class JHZXBindActivityTest : BleTestBase() {
    // J-JHZXBindActivity-1, J-JHZXBindVM-1
    @Test
    fun newGatewayJoinsTheFamilyMeshOneAlreadyAddedFailsWithTheCloudMessage() {
        login()
        val fresh = open<JHZXBindActivity>(qr("p-gateway", "A4C13800200E"))
        val added = open<JHZXBindActivity>(qr("p-gateway", "a4:c1:38:00:10:03"))
        idle(3000)
        val (fail, done) = awaitStarted(2).partition { it.opens(ActivityNetBindFail::class) }
        assertEquals("the device is already in this family", fail.single().getStringExtra("errorMsg"))
        assertTrue(done.single().opens(ActivityNetBindSuccess::class) && fresh.isFinishing && added.isFinishing)
    }

    // J-JHZXBindActivity-2, J-JHZXBindVM-2
    @Test
    fun closedScreenAddsNoGateway() {
        val family = login()!!.id
        open<JHZXBindActivity>(qr("p-gateway", "A4C13800200E"))
        idle(1000)
        opened.last().destroy()
        idle(10_000)
        await<String> { TSmartApi.TSmartMesh().meshGatewayAddandBind(MD5Util.encryption32("p-gatewaya4c13800200e"), "m1001", "a4c13800200e", "p-gateway", family, "0003", it) }
        assertNull(nextStarted())
    }
}
