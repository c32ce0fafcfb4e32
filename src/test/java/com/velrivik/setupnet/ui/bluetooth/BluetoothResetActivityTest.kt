/*
 * Checks the reset-guide step of Bluetooth setup: its title and progress bar, the guide image
 * loaded from the cloud, and a guide answer that arrives after the screen is destroyed. It also
 * checks the confirm box that gates the way to the scan screen. openReset passes a product id,
 * code and MAC, and the next screen must receive all three unchanged.
 */
package com.velrivik.setupnet.ui.bluetooth

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.lifecycle.ViewModelProviders
import com.velrivik.setupnet.BleTestBase
import com.velrivik.setupnet.vm.bluetooth.BluetoothResetActivityVM
import com.velrivik.tsmart.setupnet.R
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BluetoothResetActivityTest : BleTestBase() {
    private fun openReset() = open<BluetoothResetActivity>(Intent().putExtra("productId", "p-bt-bulb")
        .putExtra("productCode", "100288").putExtra("mac", "A4C138002002"))

    @Test
    fun showsTheStepAndLoadsTheProductGuide() {
        val a = openReset()
        assertEquals(app.getString(R.string.device_list_add_device), a.titleBar.tv_title.text)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.pb_net_second).visibility)
        val image = a.findViewById<ImageView>(R.id.image_head)
        // the cloud's guide picture (2:1, fitted to the view), not the square error image
        waitUntil("the guide in image_head") { image.drawable?.let { it.intrinsicWidth == 2 * it.intrinsicHeight } == true }
    }

    // the guide arrives after the user has left the screen
    @Test
    fun guideArrivingAfterTheScreenClosedIsDroppedWithoutACrash() {
        // Exceptions thrown on the main thread while the looper runs are collected here instead of
        // ending the test, and the old handler is restored in finally.
        val crashes = mutableListOf<Throwable>()
        val main = Thread.currentThread()
        val handler = main.uncaughtExceptionHandler
        main.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> crashes += e }
        try {
            val vm = ViewModelProviders.of(openReset()).get(BluetoothResetActivityVM::class.java)
            // The screen is closed as soon as the guide's address has arrived.
            waitUntil("the guide's address") { vm.setupNetInfoResultLiveData.value != null }
            opened.last().destroy()
            // Leaves a second for work running off the main thread to finish before idle runs what
            // it posted to the destroyed screen.
            Thread.sleep(1000)
            idle()
        } finally {
            main.uncaughtExceptionHandler = handler
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun confirmedResetLeadsToTheScanWithoutPermissionNothing() {
        val a = openReset()
        val next = a.findViewById<View>(R.id.text_next)
        val confirm = a.findViewById<CheckBox>(R.id.cb_confirm)
        // Next stays disabled until the reset is confirmed, and it is disabled again when the box
        // is cleared.
        assertFalse(next.isEnabled)
        confirm.isChecked = true
        assertTrue(next.isEnabled)
        next.performClick()
        val scan = nextStarted()!!
        assertTrue(scan.opens(ScanBluetoothDeviceActivity::class))
        assertEquals(listOf("p-bt-bulb", "100288", "A4C138002002"), listOf("productId", "productCode", "mac").map { scan.getStringExtra(it) })
        confirm.isChecked = false
        assertFalse(next.isEnabled)
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        next.performClick()
        // With location denied, a click may start nothing or an intent without a component, and
        // either passes; starting a screen of the app fails the test.
        assertNull(nextStarted()?.component)
    }
}
