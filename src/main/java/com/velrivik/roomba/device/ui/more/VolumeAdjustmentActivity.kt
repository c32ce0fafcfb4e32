/*
 * Shows a device's volume and silent mode and lets the user change both through the view model.
 * initData reads the device id from the launching intent and passes it to vm.init, and initUi sets
 * the title, shows the audition views and wires the listeners. Releasing the slider sends a volume
 * request, and the isMute and seekVolumeValue observers keep the switch and slider in step with
 * what the view model reports. onDestroy releases the view model.
 */
package com.velrivik.roomba.device.ui.more

import android.view.View
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView

import com.velrivik.base.BaseActivity
import com.velrivik.roomba.device.R
import com.velrivik.roomba.device.viewModel.VolumeAdjustmentAcivityViewModel

class VolumeAdjustmentActivity : BaseActivity<VolumeAdjustmentAcivityViewModel>() {
    private var mDeviceId: String? = null
    /**
     * Set when the slider is released and cleared by the seekVolumeValue observer once the
     * reported value matches.
     */
    private var volume = 0

    override fun getCenterLayoutId(): Int {
        return R.layout.roomba_activity_volume_adjustment
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.roomba_volume_adjustment))
        // The explanation text and audition checkbox are shown only when the view model holds a
        // device; otherwise their visibility stays as the layout sets it.
        if (vm.getmTBDevice() != null) {
            findViewById<TextView>(R.id.text_explain).visibility = View.VISIBLE
            findViewById<CheckBox>(R.id.check_audition).visibility = View.VISIBLE
        }
        initListener()
    }

    override fun initLiveData() {

    }

    override fun initData() {
        mDeviceId = intent.extras?.getString("deviceId")
        vm.run {
            init(mDeviceId)
        }
    }

    fun initListener() {
        findViewById<Switch>(R.id.switch_silent_mode).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<SeekBar>(R.id.progressVolume).isEnabled = !isChecked
            // isPressed is true only during a user touch, so the isMute observer updating the
            // switch does not send a mute request back.
            if (buttonView.isPressed) {
                vm.mute(isChecked)
            }
        }
        findViewById<SeekBar>(R.id.progressVolume).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The volume is sent only when the touch ends, so one drag makes one request, with
                // the audition checkbox state passed along.
                volume = seekBar!!.progress
                vm.seekVolume(volume,findViewById<CheckBox>(R.id.check_audition).isChecked)
            }

        })
        vm.isMute.observe(this) {
            findViewById<Switch>(R.id.switch_silent_mode).isChecked = it
        }
        vm.seekVolumeValue.observe(this) {
            // Re-send the locally chosen volume until the device reports it back
            if (volume != 0 && volume != it) {
                vm.seekVolume(volume,findViewById<CheckBox>(R.id.check_audition).isChecked)
            }else{
                // Reached when no local choice is pending or the device agrees; a chosen volume of
                // 0 is treated as no choice. Once the device agrees the choice is no longer
                // pending, so a later change from another source shows as it is.
                volume = 0
                findViewById<SeekBar>(R.id.progressVolume).progress = it
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        vm.release()
    }
}
