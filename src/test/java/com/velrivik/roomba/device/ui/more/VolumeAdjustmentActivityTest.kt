/*
 * Checks the robot volume screen against device d1009, whose volume starts at 60. Each open builds
 * the activity with that deviceId and runs its lifecycle up to resumed. release moves the slider
 * and fires the stop-tracking callback, which is what sends a volume. The robot's actual state is
 * read back from the cloud with robot(). The first test also shows that each screen reports only
 * through its own ViewModel, and that a volume set elsewhere updates the slider without being sent
 * back.
 */
package com.velrivik.roomba.device.ui.more

import android.content.Intent
import android.widget.SeekBar
import android.widget.Switch
import androidx.lifecycle.ViewModelProviders
import com.velrivik.roomba.device.viewModel.VolumeAdjustmentAcivityViewModel
import com.velrivik.roomba.device.R
import com.velrivik.test.AppTestBase
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The robot's volume and silent mode, over MQTT with the simulated robot (d1009, volume 60). */
class VolumeAdjustmentActivityTest : AppTestBase() {
    private fun open() = Robolectric.buildActivity(VolumeAdjustmentActivity::class.java,
        Intent(app, VolumeAdjustmentActivity::class.java).putExtra("deviceId", "d1009")).setup()

    private fun VolumeAdjustmentActivity.slider() = findViewById<SeekBar>(R.id.progressVolume)

    /**
     * Setting progress from code does not call onStopTrackingTouch, so the shadow's listener is
     * called directly, the way the end of a drag would call it.
     */
    private fun VolumeAdjustmentActivity.release(volume: Int) = slider().let {
        it.progress = volume
        shadowOf(it).onSeekBarChangeListener.onStopTrackingTouch(it)
    }

    /**
     * ViewModelProviders.of returns the same instance for one activity, so repeated calls see the
     * same seekVolumeValue.
     */
    private fun VolumeAdjustmentActivity.vm() = ViewModelProviders.of(this)[VolumeAdjustmentAcivityViewModel::class.java]

    /**
     * The robot's point data, read through the device API. The volume key is read as an unsigned
     * short and the mute key as a boolean.
     */
    private fun robot() = await<TBDevice> { TSmartApi.TSmartDevice().getDeviceInfo_210("d1009", it) }!!.pointDataMap

    @Test
    fun sliderSetsTheRobotVolumeUntilTheUserLeaves() {
        login()
        val first = open()
        val a = first.get()
        val vm = a.vm()
        assertEquals("Volume", a.titleBar.tv_title.text.toString())
        waitUntil("the robot's volume") { a.slider().progress == 60 }
        a.release(30)
        waitUntil("the robot at 30") { robot()["volume"]!!.asUnsignedShort == 30 }
        waitUntil("the report") { vm.seekVolumeValue.value == 30 }
        // vm still refers to the destroyed first screen's ViewModel, and is checked again at the
        // end.
        first.pause().stop().destroy()
        val b = open().get()
        waitUntil { b.slider().progress == 30 }
        b.release(45)
        waitUntil("the second screen's report") { b.vm().seekVolumeValue.value == 45 }
        // The second screen's 45 never reaches the first screen's ViewModel, which stays at 30.
        assertEquals(30, vm.seekVolumeValue.value)
        // another phone sets 50: the screen shows it and does not send its 45 again
        val other = VolumeAdjustmentAcivityViewModel().apply { init("d1009") }
        waitUntil { other.getmTBDevice() != null }
        other.seekVolume(50, false)
        waitUntil("the robot's 50 on the slider") { b.slider().progress == 50 }
        // Sleeping and then idling gives any resend time to happen. The robot must still read 50,
        // not the 45 set earlier.
        Thread.sleep(300)
        idle()
        assertEquals(50, robot()["volume"]!!.asUnsignedShort)
        // The standalone ViewModel is not tied to any screen, so it is released here by hand.
        other.release()
    }

    @Test
    fun silentModeMutesTheRobotAndLocksTheSlider() {
        login()
        val a = open().get()
        waitUntil { a.slider().progress == 60 }
        // isPressed is set around the checked change so that the change looks like a user tap.
        a.findViewById<Switch>(R.id.switch_silent_mode).apply { isPressed = true; isChecked = true; isPressed = false }
        // The slider is disabled as soon as silent mode is switched on, before the robot confirms
        // the mute.
        assertFalse(a.slider().isEnabled)
        waitUntil("the robot muted") { robot()["mute"]!!.asBoolean }
    }
}
