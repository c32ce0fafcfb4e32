/*
 * Covers TimingActivity in two modes. A device timer is opened with a deviceId and an optional
 * TaskEntity, and a linkage time condition with isLinkage and a LinkageConditionEntity. Hour and
 * minute wheels plus seven repeat-day rows map to and from a Quartz-style cron string (seconds,
 * minutes, hours, ?, *, day list). Timers are saved through TimingActivityVM, whose
 * deviceTaskSaveLiveData is read after the screen finishes. Linkage conditions come back in the
 * result intent under "action". The rv_timing rows are device actions that open value dialogs.
 */
package com.velrivik.devicelist.ui.timing

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.aigestudio.wheelpicker.WheelPicker
import com.velrivik.base.view.ColorProgressDialog
import com.velrivik.devicelist.vm.timing.TimingActivityVM
import com.velrivik.test.AppTestBase
import com.velrivik.tsmart.cloud.entity.LinkageConditionEntity
import com.velrivik.tsmart.cloud.entity.TaskEntity
import com.velrivik.tsmart.devicelist.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The device timer and the time condition of a linkage: cron to week/hour/minute and back, saved on the stand-in cloud. */
class TimingActivityTest : AppTestBase() {
    /**
     * idle() lets the screen's initial loads settle before any assertion reads it.
     */
    private fun open(i: Intent): TimingActivity = launch<TimingActivity>(i).also { idle() }
    /**
     * Wraps the optional timer fields in a TaskEntity under the "task" extra.
     */
    private fun task(d: String, id: String? = null, cron: String? = null, cmd: String? = null) = Intent().putExtra("deviceId", d)
        .putExtra("task", TaskEntity().apply { this.id = id; this.cron = cron; command = cmd })
    /**
     * inputType is set to 1, the same value a new condition is expected to come back with.
     */
    private fun linkage(id: String?, cron: String?) = Intent().putExtra("isLinkage", true)
        .putExtra("linkage_condition", LinkageConditionEntity().apply { this.id = id; inputValue = cron; inputType = 1 })

    /**
     * Reads a row by binding item i into a fresh holder rather than finding a laid-out child, so
     * it needs no layout pass; viewType 0 is used for every row.
     */
    private fun TimingActivity.row(rv: Int, i: Int): View {
        val a = findViewById<RecyclerView>(rv).adapter!!
        // The adapter fills asynchronously, so this waits for at least i+1 items, with the row
        // named in the wait's label.
        waitUntil("row $i") { a.itemCount > i }
        return a.createViewHolder(findViewById(rv), 0).also { a.bindViewHolder(it, i) }.itemView
    }

    private fun TimingActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Positions double as values because both wheels start at zero: cron hour 7 shows as hour
     * position 7.
     */
    private fun TimingActivity.wheels() = listOf(R.id.wp_hour, R.id.wp_minute).map { findViewById<WheelPicker>(it).currentItemPosition }
    /**
     * Seven rows, Monday first: a 2,3,4,5,6 cron selects the first five, and row 6 is Sunday,
     * which saves as day 1.
     */
    private fun TimingActivity.days() = (0..6).map { row(R.id.rv_repeat, it).isSelected }
    private fun TimingActivity.save() = findViewById<View>(R.id.base_tv_right2).performClick()
    /**
     * The result's parcelable "action"; the !! fails the test if it is missing.
     */
    private fun TimingActivity.result() = shadowOf(this).resultIntent.getParcelableExtra<LinkageConditionEntity>("action")!!
    /**
     * A JSON object whose cron and command fields the tests read after a save.
     */
    private fun TimingActivity.saved() = ViewModelProviders.of(this).get(TimingActivityVM::class.java).deviceTaskSaveLiveData.value!!

    @Test
    fun newTimerNeedsAnActionAndSavesItsTime() {
        login()
        val a = open(Intent().putExtra("deviceId", "d1006"))
        assertEquals(app.getString(R.string.device_list_new_timing), a.text(R.id.base_tv_title))
        // No task extra means the new-timer title and no delete button.
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_delete_timing).visibility)
        // 24 hour entries and 60 minute entries.
        assertEquals(listOf(24, 60), listOf(R.id.wp_hour, R.id.wp_minute).map { a.findViewById<WheelPicker>(it).data.size })
        a.save()
        // Saving with no action chosen only toasts, and the screen stays open.
        assertEquals(app.getString(R.string.smart_please_select_device_action), lastToast())
        a.row(R.id.rv_timing, 2).performClick() // mode: enum wheel
        // Picks enum value 1 in the number picker and confirms it.
        ShadowDialog.getLatestDialog().apply { findViewById<NumberPicker>(R.id.base_number_picker).value = 1; findViewById<View>(R.id.tv_confirm).performClick() }
        a.row(R.id.rv_timing, 1).performClick() // target temperature: slider
        // Confirms the slider at its initial value.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        a.findViewById<WheelPicker>(R.id.wp_hour).selectedItemPosition = 6
        a.findViewById<WheelPicker>(R.id.wp_minute).selectedItemPosition = 15
        // Together with the wheels this makes 6:15 on Sunday only.
        a.row(R.id.rv_repeat, 6).performClick() // Sunday
        a.save()
        waitUntil { a.isFinishing }
        // Seconds 0, minute 15, hour 6, any day of the month, every month, Sunday as day 1.
        assertEquals("0 15 6 ? * 1", a.saved()["cron"].asString)
        // Row 2 was set before row 1, yet the command lists i 2 then 3: on this device rows 1 and
        // 2 carry points 2 and 3, and the actions follow row order, not click order.
        assertEquals(listOf(2, 3), Regex("\"i\":(\\d+)").findAll(a.saved()["command"].asString).map { it.groupValues[1].toInt() }.toList())
        assertEquals(app.getString(R.string.common_save_success), lastToast())
        // a bulb's colour point opens the colour dialog; its Confirm sets the action
        val bulb = open(Intent().putExtra("deviceId", "d1005"))
        bulb.row(R.id.rv_timing, 2).performClick()
        (ShadowDialog.getLatestDialog() as ColorProgressDialog).findViewById<View>(R.id.tv_confirm).performClick()
        bulb.save()
        waitUntil { bulb.isFinishing }
        // The bulb's command holds only point 3.
        assertEquals("[3]", Regex("\"i\":(\\d+)").findAll(bulb.saved()["command"].asString).map { it.groupValues[1] }.toList().toString())
    }

    // rule: cron -> hour, minute, days -> the same cron
    @Test
    fun existingTimerShowsItsCronAndSavesItBack() {
        login()
        // Monday to Friday at 7:30 with one boolean action on point 1.
        val a = open(task("d1001", "t1001", "0 30 7 ? * 2,3,4,5,6", "[{\"i\":1,\"t\":7,\"v\":true}]"))
        assertEquals(app.getString(R.string.device_list_edit_timing), a.text(R.id.base_tv_title))
        assertEquals(listOf(7, 30), a.wheels())
        assertEquals(listOf(true, true, true, true, true, false, false), a.days())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_delete_timing).visibility)
        // The action row shows the command's value; lowercase keeps the check independent of the
        // text's case.
        assertEquals("true", a.row(R.id.rv_timing, 0).findViewById<TextView>(R.id.tv_action_value).text.toString().lowercase())
        a.save()
        waitUntil { a.isFinishing }
        // Saving without changes writes back the same cron, so parsing and rebuilding agree for
        // this input.
        assertEquals("0 30 7 ? * 2,3,4,5,6", a.saved()["cron"].asString)
    }

    // rule: every day is "*" both ways
    @Test
    fun linkageTimeConditionIsAddedOrEdited() {
        login()
        var a = open(linkage("lc1001", "0 5 23 ? * *"))
        // 0 5 23 puts the hour wheel on 23 and the minute wheel on 5.
        assertEquals(listOf(23, 5), a.wheels())
        assertEquals(List(7) { true }, a.days())
        // A linkage condition has no device actions, so the action list is hidden.
        assertEquals(View.GONE, a.findViewById<View>(R.id.rv_timing).visibility)
        a.save()
        waitUntil { a.isFinishing }
        // The condition comes back as RESULT_OK with the cron unchanged in inputValue.
        assertEquals(listOf(Activity.RESULT_OK, "0 5 23 ? * *"), listOf(shadowOf(a).resultCode, a.result().inputValue))
        a = open(linkage(null, null))
        a.save()
        waitUntil { a.isFinishing }
        // A new condition with no id and no cron still saves, and it comes back with inputType 1
        // and a non-empty id.
        assertEquals(listOf(1, true), listOf(a.result().inputType, a.result().id.isNotEmpty()))
    }

    @Test
    fun deleteClosesTheTimer() {
        login()
        var a = open(task("d1001", "t1001", "0 30 7 ? * 2", "[]"))
        a.findViewById<View>(R.id.tv_delete_timing).performClick()
        waitUntil { a.isFinishing }
        // Deleting closes the timer and toasts once the cloud call succeeds.
        assertEquals(app.getString(R.string.common_delete_success), lastToast())
        a = open(linkage("gone", "0 1 2 ? * *"))
        a.save()
        // An id the cloud does not know still lets the condition save and the screen finish.
        waitUntil { a.isFinishing }
    }
}
