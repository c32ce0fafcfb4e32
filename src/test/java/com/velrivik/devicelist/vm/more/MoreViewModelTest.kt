/*
 * Drives MoreViewModel, the settings model for one device, with no screen. more() logs in and
 * loads the family device list into the cache. It then calls init(id, demo) and, outside demo
 * mode, waits for deviceDetailInfo. Unbinding and firmware checks take different routes for the
 * plug d1001, the mesh bulb d1004 and the gateway d1003. node() therefore provisions the bulb into
 * a separate mesh, and the @After hook switches back to the family mesh m1001 for the next test.
 */
package com.velrivik.devicelist.vm.more

import com.velrivik.base.utils.SPHelper
import com.velrivik.test.AppTestBase
import com.velrivik.tsmart.AppSigMesh
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.OnBindDeviceCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.mesh.NodeInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test

/** The device settings model (no screen in the code): its calls against the stand-in cloud, MQTT and mesh. */
class MoreViewModelTest : AppTestBase() {
    private fun more(id: String, demo: Boolean = false): MoreViewModel {
        login()
        TSmartApi.TSmartDevice().getFamilyDeviceList210("f1001", null, null, 1, 100, null)
        waitUntil { TSmartApi.TSmartDevice().getDeviceByDeviceId(id) != null }
        // Demo mode skips the wait, since no detail arrives then, as the first test checks.
        return MoreViewModel().apply { init(id, demo); if (!demo) waitUntil { deviceDetailInfo.value != null } }
    }

    /** the mesh bulb d1004 (unicast 2) is the node of a mesh of its own */
    private fun node() = AppSigMesh.instance().run {
        initMeshInfo("f1001", "m-more", "", "", 3)
        // Both callbacks are empty; the tests check the outcome through isMeshOnline instead.
        provisionDevice("a4c138001004", ByteArray(16), 2, object : OnBindDeviceCallback {
            override fun onComplete(node: NodeInfo?) {}
            override fun onFail(meshAddress: Int, errorCode: Int) {}
        })
    }

    @After
    fun familyMesh() = AppSigMesh.instance().initMeshInfo("f1001", "m1001", "", "", 3)

    @Test
    fun opensTheServerCopyOfTheDevice() {
        val vm = more("d1001")
        // The detail is the very object kept as mTBDevice, so both always agree.
        assertSame(vm.deviceDetailInfo.value, vm.mTBDevice)
        assertEquals(listOf("f1001", "Desk plug"), listOf(vm.getFamily().id, vm.getDeviceName("d1001")))
        val demo = more("d1001", true)
        idle(100)
        // idle(100) gives any load a chance to run, yet in demo mode deviceDetailInfo stays null.
        assertNull(demo.deviceDetailInfo.value)
    }

    @Test
    fun unbindFollowsTheLineType() {
        var vm = more("d1001")
        SPHelper.setDeviceUid("a," + vm.mTBDevice!!.deviceUid)
        vm.unBindDevice()
        waitUntil { vm.unbindLiveData.value != null }
        // Only the matching entry is removed: "a,<uid>" becomes "a".
        assertEquals("a", SPHelper.getDeviceUid())
        node()
        assertTrue(AppSigMesh.instance().isMeshOnline)
        vm = more("d1004")
        vm.unBindDevice()
        waitUntil { vm.unbindLiveData.value != null }
        // Unbinding the mesh bulb takes the mesh offline, as it was the mesh's only node.
        assertFalse(AppSigMesh.instance().isMeshOnline)
        vm = more("d1003")
        vm.unBindDevice()
        waitUntil("the gateway removed") { vm.unbindLiveData.value != null }
        TSmartApi.TSmartDevice().getFamilyDeviceList210("f1001", null, null, 1, 100, null)
        // After a reload none of the three unbound devices is listed, so each unbind reached the
        // cloud.
        waitUntil { TSmartApi.TSmartDevice().deviceList.none { it.deviceId in setOf("d1001", "d1003", "d1004") } }
        more("d1006", true).unBindDevice()
        idle(100)
        // In demo mode unbind does not remove d1006 from the device list.
        assertTrue(TSmartApi.TSmartDevice().deviceList.any { it.deviceId == "d1006" })
    }

    @Test
    fun renamesTheDevice() {
        val vm = more("d1006")
        vm.modifyDeviceName("Study heater")
        waitUntil { vm.modifyNameLiveData.value == "Study heater" }
        // The cloud copy carries the new name, not just the view model's live data.
        assertEquals("Study heater", await<TBDevice> { TSmartApi.TSmartDevice().getDeviceInfo_210("d1006", it) }!!.deviceName)
    }

    @Test
    fun checksFirmwareOnTheCloudOrTheMeshNode() {
        var vm = more("d1003")
        vm.checkNewVersion(true)
        waitUntil { vm.checkVersionLiveData.value != null }
        // The gateway's check is answered from the cloud, with 1.1.0 as the first entry's new
        // version.
        assertEquals("1.1.0", vm.checkVersionLiveData.value!![0].newVersion)
        node()
        try {
            vm = more("d1004")
            vm.checkNewVersion(true)
            waitUntil { vm.checkVersionLiveData.value != null }
            // For the mesh bulb the answer comes from the node and marks an upgrade.
            assertTrue(vm.checkVersionLiveData.value!![0].isUpgrade)
        } finally {
            // Removes node 2 even when an assertion fails, so it does not carry into other tests.
            AppSigMesh.instance().kickOut(2, null)
        }
    }
}
