/*
 * Tests adding several scanned Bluetooth devices of one product. All rows start selected, and
 * deselected rows are dropped from the list when adding starts. The selected devices are then
 * bound one after another, each row showing a spinner while it runs and then a success or fail
 * icon. The row helpers lay out the list again on every call, so each read reflects the latest
 * adapter state.
 */
package com.velrivik.setupnet.ui.bluetooth

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.setupnet.BleTestBase
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.entity.BleEntity
import com.velrivik.tsmart.setupnet.R
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AddBluetoothDeviceActivityTest : BleTestBase() {
    @Test
    fun selectedDevicesAreAddedOneAfterAnotherEachRowShowingItsStatus() {
        login()
        roomAndFix()
        val plug = TBProduct().apply { id = "p-plug"; name = "Wi-Fi plug"; lineType = 1 }
        val macs = listOf("a4:c1:38:00:30:01", "a4:c1:38:00:20:03", "A4C1380020AA", "A4C1380020BB")
        val a = open<AddBluetoothDeviceActivity>(Intent().putExtra("PRODUCT", plug)
            .putExtra("DEVICE_LIST", ArrayList(macs.map { m -> BleEntity().apply { mac = m } })))
        val rv = a.findViewById<RecyclerView>(R.id.rv_device)
        // Every call goes through rows, which idles 1500 ms and lays out the list again, so
        // repeated reads also let time pass.
        fun row(i: Int) = rows(rv)[i]
        fun spins(i: Int) = row(i).findViewById<View>(R.id.pb_status).visibility == View.VISIBLE
        // Returns the resource id of the status icon's drawable, or null while the icon is hidden.
        fun status(i: Int) = row(i).findViewById<ImageView>(R.id.image_status).takeIf { it.visibility == View.VISIBLE }
            ?.let { shadowOf(it.drawable).createdFromResId }
        // A row's name is the product name, "_", then the last six hex digits of the MAC:
        // "A4C1380020AA" gives "0020AA".
        assertEquals("Wi-Fi plug_0020AA", text(row(2), R.id.text_device_name))
        assertTrue(row(0).findViewById<CheckBox>(R.id.cb_selector).let { it.visibility == View.VISIBLE && it.isChecked })
        // Tapping a row toggles its checkbox, so the fourth device is now deselected.
        row(3).performClick()
        assertFalse(row(3).findViewById<CheckBox>(R.id.cb_selector).isChecked)
        a.findViewById<View>(R.id.text_add).performClick()
        // Once adding starts, only the three selected devices remain in the list.
        assertEquals(3, rv.adapter!!.itemCount)
        assertTrue(spins(2))
        waitUntil("the first two results", 25) { status(1) != null }
        // The first device fails and the second succeeds, while the third is still spinning, so
        // the adds run one at a time.
        assertEquals(listOf(R.drawable.add_equipment_fail, R.drawable.add_equipment_success), listOf(status(0), status(1)))
        assertTrue(spins(2))
    }
}
