/*
 * Opens the add-device screen through the router after login and waits for its ViewModel to post
 * the product categories. The first test checks how the cloud products are grouped into nine local
 * categories and stored in the database, then taps through to a sensor's setup screen. The second
 * test feeds two advertisements to the screen's nearby scan and checks that the scan stops on its
 * own and that only one device is counted.
 */
package com.velrivik.setupnet.ui

import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.utils.RouterRuler
import com.velrivik.setupnet.BleTestBase
import com.velrivik.setupnet.ui.bluetooth.ScanBluetoothDeviceActivity
import com.velrivik.setupnet.vm.NetAddDeviceVM
import com.velrivik.tsmart.cloud.db.DaoManager
import com.velrivik.tsmart.setupnet.R
import org.junit.Assert.*
import org.junit.Test

class ActivityAddDeviceTest : BleTestBase() {
    private fun openAdd(): Pair<ActivityAddDevice, NetAddDeviceVM> {
        login()
        RouterRuler.getInstance().startAddDeviceActivity(app, false)
        // The router only queues the start, so the captured intent is opened by hand.
        val a = open<ActivityAddDevice>(nextStarted()!!)
        val vm = ViewModelProviders.of(a).get(NetAddDeviceVM::class.java)
        waitUntil("the categories") { vm.productListLiveData.value != null }
        return a to vm
    }

    @Test
    fun cloudProductsAreSortedIntoTheNineLocalCategories() {
        val (a, vm) = openAdd()
        val categories = vm.productListLiveData.value!!
        // The category ids are exactly "0" to "8", in that order.
        assertEquals((0..8).map { "$it" }, categories.map { it.id })
        assertEquals(app.getString(R.string.text_category_bulb_light), categories[0].typeName)
        assertEquals(listOf(R.string.text_rgbcw_bulb_mesh, R.string.text_rgbcw_bulb).map { app.getString(it) }, categories[0].productList.map { it.name })
        // p-plug comes from the cloud but is placed in no category.
        assertTrue(categories.none { c -> c.productList.any { it.id == "p-plug" } })
        // The product list shows the first category's two bulbs.
        assertEquals(2, a.findViewById<RecyclerView>(R.id.rv_product).adapter!!.itemCount)
        assertEquals(9, DaoManager.getInstance().daoSession.tbProductCategoryDao.loadAll().size)
        // the sensors: a honeycomb one leads to its setup
        rows(a.findViewById(R.id.rv_category))[7].performClick()
        // Category 7 holds exactly one product, as single() requires.
        rows(a.findViewById(R.id.rv_product)).single().performClick()
        assertTrue(nextStarted()!!.opens(HoneycombActivity::class))
    }

    @Test
    fun nearbyScanCountsBindableDevicesOfListedProducts() {
        val a = openAdd().first
        assertTrue(scanner.scanCallbacks.isNotEmpty())
        // Of these two adverts, only one is counted as a nearby bindable device.
        advertise("A4C138002002", "100288")
        advertise("A4C1380020FF", "200101")
        idle(30_000)
        // After 30 s of idle time the scan has stopped by itself, and its callbacks are gone.
        assertTrue(scanner.scanCallbacks.isEmpty())
        assertEquals(String.format(app.getString(R.string.net_nearby_devices), 1), text(a, R.id.text_nearby))
        a.findViewById<View>(R.id.text_nearby).performClick()
        assertTrue(nextStarted()!!.opens(ScanBluetoothDeviceActivity::class))
    }
}
