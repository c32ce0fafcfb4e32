/*
 * Checks that RoomDeviceListActivityVM.unBindDevice removes the device's uid from the
 * comma-separated uid list kept by SPHelper once the unbind answers.
 */
package com.velrivik.devicelist.vm.device

import com.velrivik.base.utils.SPHelper
import com.velrivik.test.AppTestBase
import com.velrivik.tsmart.interfaces.TSmartApi
import org.junit.Assert.assertEquals
import org.junit.Test

class UnBindDeviceCallbackTest : AppTestBase() {
    // the room list's unbind drops the uid from the "new devices" list, whole entries only
    @Test
    fun unbindDropsTheNewDeviceUid() {
        login()
        TSmartApi.TSmartDevice().getFamilyDeviceList210("f1001", null, null, 1, 100, null)
        waitUntil { TSmartApi.TSmartDevice().getDeviceByDeviceId("d1001") != null }
        val device = TSmartApi.TSmartDevice().getDeviceByDeviceId("d1001")!!
        // "x<uid>,<uid>" must become "x<uid>": the first entry contains the uid as a substring but
        // is not equal to it, so it stays.
        SPHelper.setDeviceUid("x${device.deviceUid},${device.deviceUid}")
        val vm = RoomDeviceListActivityVM()
        vm.unBindDevice(device)
        // The uid list is checked only after the unbind has answered.
        waitUntil { vm.unbindLiveData.value != null }
        assertEquals("x${device.deviceUid}", SPHelper.getDeviceUid())
    }
}
