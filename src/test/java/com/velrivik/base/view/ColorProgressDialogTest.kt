/*
 * Drives ColorProgressDialog on a Robolectric activity and records each entity its listener
 * reports. The first test checks the title and that Confirm reports the very entity passed to show
 * with its value unchanged. It also checks that Cancel reports nothing and that a fractional point
 * also confirms. The second test lays the colour bar out and presses at its left edge.
 */
package com.velrivik.base.view

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import com.google.gson.Gson
import com.velrivik.base.R
import com.velrivik.test.AppTestBase
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric

/** The colour dialog of a "colour_data" point: preset from the packed RGB value, written back on Confirm. */
class ColorProgressDialogTest : AppTestBase() {
    /**
     * The value 16744448 equals 255·65536 + 128·256: red 255, green 128 and blue 0, packed as
     * 0xRRGGBB.
     */
    private val colour = "{pointName:'Colour',dataValue:'16744448',step:'1',minValue:0}"

    /**
     * Each call builds a new activity and dialog and shows the dialog at once, so one done list
     * can collect results from several dialogs.
     */
    private fun dialog(entity: DataPointEntity, done: MutableList<DataPointEntity>) =
        ColorProgressDialog(Robolectric.buildActivity(Activity::class.java).setup().get(),
            object : ColorProgressDialog.OnItemProgressListener {
                override fun onCallback(entity: DataPointEntity) { done.add(entity) }
            }).apply { show(entity) }

    // Confirm keeps the preset 0xFF8000; Cancel changes nothing
    @Test
    fun confirmWritesThePresetColourBack() {
        val done = mutableListOf<DataPointEntity>()
        val entity = Gson().fromJson(colour, DataPointEntity::class.java)
        val d = dialog(entity, done)
        assertEquals("Colour", d.findViewById<TextView>(R.id.tv_title).text.toString())
        d.findViewById<TextView>(R.id.tv_confirm).performClick()
        assertEquals(listOf(entity), done)
        assertEquals("16744448", entity.dataValue)
        assertFalse(d.isShowing)
        val other = Gson().fromJson(colour, DataPointEntity::class.java)
        dialog(other, done).findViewById<TextView>(R.id.tv_cancel).performClick()
        assertEquals(1, done.size)
        // a fractional point whose step is a decimal number opens and confirms too
        val fractional = Gson().fromJson("{pointName:'Level',dataValue:'2.5',step:'0.5',minValue:0,dataType:6}", DataPointEntity::class.java)
        dialog(fractional, done).findViewById<TextView>(R.id.tv_confirm).performClick()
        // The order of values shows which dialogs reported: first the colour confirm, then the
        // fractional one, and nothing from the Cancel in between.
        assertEquals(listOf("16744448", "2.5"), done.map { it.dataValue })
    }

    // dragging to the bar's start picks red (0xFF0000)
    @Test
    fun dragPicksTheColourUnderTheFinger() {
        val done = mutableListOf<DataPointEntity>()
        val d = dialog(Gson().fromJson(colour, DataPointEntity::class.java), done)
        // The layout call gives the bar a width of 360 px, so a touch at x 0 falls at its start.
        val bar = d.findViewById<ColorBarView>(R.id.seekBar).apply { layout(0, 0, 360, 40) }
        val t = SystemClock.uptimeMillis()
        // Only ACTION_DOWN is sent, so a press alone, with no move or release, picks the colour.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0f, 20f, 0))
        d.findViewById<TextView>(R.id.tv_confirm).performClick()
        // The value 16711680 equals 255·65536, which is pure red. single() also checks that there
        // was exactly one report.
        assertEquals("16711680", done.single().dataValue)
    }
}
