/*
 * Tests the gateway bind screen, which joins a gateway to the family mesh after a countdown. Two
 * screens run together: a new gateway, and one already in the family. The fail and success starts
 * are sorted apart, whatever order they came in. The family's mesh is then read back to check the
 * address it now holds, and a screen destroyed early must post no bind result.
 */
package com.velrivik.setupnet.ui

import androidx.lifecycle.ViewModelProviders
import com.velrivik.setupnet.BleTestBase
import com.velrivik.setupnet.vm.JHZXBindVM
import com.velrivik.tsmart.cloud.entity.MeshEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import org.junit.Assert.*
import org.junit.Test

class JHZXBindActivityTest : BleTestBase() {
    @Test
    fun newGatewayJoinsTheFamilyMeshOneAlreadyAddedFailsWithTheCloudMessage() {
        login()
        // A MAC without colons is accepted just as the colon form on the next line is.
        val fresh = open<JHZXBindActivity>(qr("p-gateway", "A4C13800200E"))
        val added = open<JHZXBindActivity>(qr("p-gateway", "a4:c1:38:00:10:03"))
        idle(3000)
        // The two started intents are split by destination, so the test does not depend on which
        // bind finishes first.
        val (fail, done) = awaitStarted(2).partition { it.opens(ActivityNetBindFail::class) }
        assertEquals("the device is already in this family", fail.single().getStringExtra("errorMsg"))
        assertTrue(done.single().opens(ActivityNetBindSuccess::class) && fresh.isFinishing && added.isFinishing)
        // the new gateway took the mesh's next free address (3)
        assertEquals("0004", await<MeshEntity> { TSmartApi.TSmartMesh().meshCreateOrGet("f1001", null, it) }!!.unicastAddr)
    }

    @Test
    fun closedScreenStopsItsCountdown() {
        // Destroyed straight after opening, so the countdown is cut off before any bind.
        val a = open<JHZXBindActivity>(qr("p-gateway", "A4C13800200E"))
        var posted = false
        ViewModelProviders.of(a).get(JHZXBindVM::class.java).familyDeviceBindLiveData.observeForever { posted = true }
        opened.last().destroy()
        idle(11_000)
        assertFalse(posted)
    }
}
