/*
 * Plays one set-up round through ConfigMeshDeviceDialog: two devices get one result each, then a
 * retry swaps in a new list. The dialog cannot be cancelled, and Confirm stays disabled until
 * every listed device has a result. A failure reveals Retry and a failure tip. Retry does nothing
 * until its listener is set; after that it reports the failed uids and disables both buttons.
 * Confirm reports whether every device failed, along with the listed uids, and closes the dialog.
 */
package com.velrivik.base.view

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.velrivik.base.R
import com.velrivik.test.AppTestBase
import com.velrivik.tsmart.cloud.entity.TBDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The mesh set-up result dialog: Confirm once every device has finished, Retry of the failed ones. */
class ConfigMeshDeviceDialogTest : AppTestBase() {
    /**
     * Only the uid and the name are set, and each name is "Bulb " followed by the uid.
     */
    private fun devices(vararg uids: String) =
        uids.map { Gson().fromJson("{deviceUid:'$it',deviceName:'Bulb $it'}", TBDevice::class.java) }.toMutableList()

    @Test
    fun confirmAndRetryFollowTheResults() {
        val d = ConfigMeshDeviceDialog(Robolectric.buildActivity(Activity::class.java).setup().get(), "Adding", devices("1", "2"))
        var retried: List<String>? = null
        var confirmed: Pair<Boolean, List<String>>? = null
        d.setOnConfirmListener { allFail, ids -> confirmed = allFail to ids }
        d.show()
        val confirm = d.findViewById<TextView>(R.id.tv_confirm)
        val retry = d.findViewById<TextView>(R.id.tv_retry)
        assertEquals("Adding", d.findViewById<TextView>(R.id.tv_title).text.toString())
        assertFalse(shadowOf(d).isCancelable)
        assertFalse(confirm.isEnabled)
        d.updateResult("1", true)
        assertFalse(confirm.isEnabled)
        d.updateResult("2", false)
        assertTrue(confirm.isEnabled)
        assertEquals(View.VISIBLE, retry.visibility)
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.tv_add_fail_tip).visibility)
        retry.performClick()
        // No retry listener is set yet, so the click changes nothing and the button stays enabled.
        assertTrue(retry.isEnabled)
        d.setOnRetryListener { retried = it }
        retry.performClick()
        assertEquals(listOf("2"), retried)
        assertFalse(confirm.isEnabled || retry.isEnabled)
        // The new list starts without results, so device 1 needs a result again before Confirm is
        // enabled.
        d.updateData(devices("1", "3"))
        assertEquals(listOf(View.GONE, View.GONE), listOf(retry.visibility, d.findViewById<View>(R.id.tv_add_fail_tip).visibility))
        d.updateResult("3", false)
        assertFalse(confirm.isEnabled)
        d.updateResult("1", false)
        confirm.performClick()
        // The first value is true because both 1 and 3 failed in this round.
        assertEquals(true to listOf("1", "3"), confirmed)
        assertFalse(d.isShowing)
    }
}
