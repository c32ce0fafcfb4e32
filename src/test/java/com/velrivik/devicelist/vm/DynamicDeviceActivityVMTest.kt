/*
 * Checks DynamicDeviceActivityVM with no screen: init(product) loads the product's settable points
 * into updateDataLiveData. control() sends a value that shows in that list once it comes back from
 * the device, and this happens only until release().
 */
package com.velrivik.devicelist.vm

import com.velrivik.test.AppTestBase
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import org.junit.Assert.assertEquals
import org.junit.Test

/** The product panel model (no screen in the code): the product's settable points from the stand-in cloud. */
class DynamicDeviceActivityVMTest : AppTestBase() {
    /**
     * Waits for the first list, so every test starts from a loaded panel.
     */
    private fun panel(product: String) = DynamicDeviceActivityVM().apply { init(product); waitUntil { updateDataLiveData.value != null } }

    @Test
    fun keepsTheSettablePointsInOrderWithNoValues() {
        login()
        // The smoke product has a single settable point, index 3.
        assertEquals(listOf(3), panel("p-smoke").updateDataLiveData.value!!.map { it.pointIndex })
        val heater = panel("p-heater").updateDataLiveData.value!!
        assertEquals(listOf(1, 2, 3), heater.map { it.pointIndex })
        // No values yet: the list describes the points, not the device's state.
        assertEquals(listOf(null, null, null), heater.map { it.dataValue })
        // The third point is the mode enum, with values 0 to 2.
        assertEquals(listOf("0", "1", "2"), heater[2].dataPointEnums.map { it.enumValue })
    }

    @Test
    fun aSetValueComesBackThroughTheDeviceUntilReleased() {
        login()
        val vm = panel("p-heater")
        fun set(v: String) = vm.control(DataPointEntity().apply { pointIndex = 3; pointAttribute = "mode"; dataValue = v })
        set("2")
        idle()
        assertEquals("2", vm.updateDataLiveData.value!![2].dataValue)
        vm.release()
        set("0")
        idle()
        // After release the value 0 is not reflected, so the list keeps 2.
        assertEquals("2", vm.updateDataLiveData.value!![2].dataValue)
    }
}
