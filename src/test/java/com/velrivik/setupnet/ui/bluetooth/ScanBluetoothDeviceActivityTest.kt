/*
 * Checks the nearby-device scan screen, which lists devices whose product codes match the cloud's
 * product list, one row per device or per group. A click on a row opens the setup screen for the
 * product's line type and stops the scan. openScan logs in and opens the screen with empty product
 * extras and an optional map of devices already found. It then waits until the scan runs and the
 * product list has loaded, and sets vm for the tests to read.
 */
package com.velrivik.setupnet.ui.bluetooth

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.setupnet.BleTestBase
import com.velrivik.setupnet.ui.ActivityNetFirst
import com.velrivik.setupnet.vm.bluetooth.ScanBluetoothDeviceActivityVM
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.entity.BleEntity
import com.velrivik.tsmart.setupnet.R
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class ScanBluetoothDeviceActivityTest : BleTestBase() {
    private lateinit var vm: ScanBluetoothDeviceActivityVM

    private fun openScan(preloaded: HashMap<String, BleEntity>? = null): ScanBluetoothDeviceActivity {
        login()
        val a = open<ScanBluetoothDeviceActivity>(Intent().putExtra("productId", "").putExtra("productCode", "").putExtra("mac", "").putExtra("ble_map", preloaded))
        vm = ViewModelProviders.of(a).get(ScanBluetoothDeviceActivityVM::class.java)
        waitUntil("the scan") { scanner.scanCallbacks.isNotEmpty() && vm.isProductListNotEmpty() }
        return a
    }

    /**
     * Rows are keyed by their product-name text, and building the map also asserts that the list
     * is visible.
     */
    private fun rows(a: ScanBluetoothDeviceActivity): Map<String, View> {
        val rv = a.findViewById<RecyclerView>(R.id.rv_ble_product)
        return rows(rv).associateBy { text(it, R.id.text_product_name) }.also { assertEquals(View.VISIBLE, rv.visibility) }
    }

    /**
     * lineType reads as 0 when the extra is missing.
     */
    private fun Intent.extras3() = listOf(getStringExtra("productId"), getIntExtra("lineType", 0), getStringExtra("mac"))

    @Test
    fun radarScanListsBindableDevicesOfKnownProducts() {
        val a = openScan()
        assertEquals(app.getString(R.string.net_bluetooth_devices_nearby), a.titleBar.tv_title.text)
        idle(500)
        // Half a second in, the scan animation has turned the radar image.
        assertNotEquals(0f, a.findViewById<View>(R.id.image_add_bluetooth_scan).rotation)
        assertEquals("Bluetooth RGBCW bulb", vm.getProduct("100288")!!.name)
        advertise("A4C138002002", "100288")
        advertise("A4C138002002", "100288")
        // Repeating one advert and sending an unknown product code must still leave a single row
        // with a count of 1.
        advertise("A4C1380020FF", "999999")
        val row = rows(a).values.single()
        // The row name adds the MAC's last six characters, so A4C138002002 gives _002002.
        assertEquals("Bluetooth RGBCW bulb_002002", text(row, R.id.text_product_name))
        assertEquals(String.format(app.getString(R.string.user_device_num), 1), text(row, R.id.text_device_num))
    }

    // a device handed in while the products load
    @Test
    fun preloadedDeviceIsListedOnceTheProductsArriveAndTheyLoadOnce() {
        val ble = BleEntity().apply { mac = "A4C138002002"; productCode = "100288"; isBind = true }
        val a = openScan(hashMapOf(ble.mac to ble))
        Thread.sleep(500) // a second cloud answer, if a second load was started
        assertEquals("Bluetooth RGBCW bulb_002002", text(rows(a).values.single(), R.id.text_product_name))
        val ids = vm.productListLiveData.value!!.map { it.id }
        // Each product appears once in the loaded list, so no second load appended to it.
        assertEquals(ids.distinct(), ids)
    }

    @Test
    fun rowLeadsToTheSetupOfItsLineTypeAndStopsTheScan() {
        val a = openScan()
        // Adverts come from A4C138002004, ...07, ...08 and ...09; the two 100288 bulbs share one
        // row named after the product alone.
        for (d in listOf("4" to "200130", "7" to "200170", "8" to "100288", "9" to "100288")) advertise("A4C13800200" + d.first, d.second)
        val rows = rows(a)
        rows.getValue("Wi-Fi and Bluetooth heater_002004").performClick()
        // The first click stops the scan before the next screen starts.
        assertTrue(scanner.scanCallbacks.isEmpty())
        val wifi = nextStarted()!!
        assertTrue(wifi.opens(ActivityNetFirst::class))
        // Line type 5 goes through the Wi-Fi first step and line type 8 opens the single-device
        // screen; the grouped bulbs open the multi-device screen with both devices.
        assertEquals(listOf("p-heater", 5, "A4C138002004"), wifi.extras3())
        rows.getValue("BLE tag_002007").performClick()
        val single = nextStarted()!!
        assertTrue(single.opens(AddSingleBluetoothDeviceActivity::class))
        assertEquals(listOf("p-tag", 8, "A4C138002007"), single.extras3())
        rows.getValue("Bluetooth RGBCW bulb").performClick()
        val many = nextStarted()!!
        assertTrue(many.opens(AddBluetoothDeviceActivity::class))
        assertEquals("p-bt-bulb", many.getParcelableExtra<TBProduct>("PRODUCT")!!.id)
        assertEquals(2, (many.getSerializableExtra("DEVICE_LIST") as List<*>).size)
    }

    @Test
    fun nothingFoundTipsThenOffersRetryAndBackClosesTheFlow() {
        val reset = open<BluetoothResetActivity>(Intent().putExtra("productId", "p-bt-bulb"))
        val a = openScan()
        // The tip appears within 15 seconds, and another 31 seconds of looper time bring up the
        // search-timeout dialog.
        waitUntil("the not-found tip", 15) { a.findViewById<View>(R.id.text_bluetooth_not_found).visibility == View.VISIBLE }
        idle(31_000)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.net_bluetooth_search_timeout), dialog.findViewById<TextView>(com.velrivik.base.R.id.tv_title).text)
        // The dialog's right button retries, which registers a new scan callback.
        dialog.findViewById<View>(com.velrivik.base.R.id.base_tv_right_btn).performClick()
        waitUntil("the new scan") { scanner.scanCallbacks.isNotEmpty() }
        a.titleBar.tv_left.performClick() // the title bar's Cancel acts as Back
        assertTrue(scanner.scanCallbacks.isEmpty())
        // Cancel stops the scan and also finishes the reset screen that began the flow.
        assertTrue(a.isFinishing && reset.isFinishing)
    }
}
