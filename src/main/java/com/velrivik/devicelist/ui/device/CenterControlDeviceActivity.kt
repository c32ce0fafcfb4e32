/*
 * Shows a device with two lines, each with a name and a load type, and lets allowed family members
 * rename a line or switch its type between light and other. initData reads the deviceId extra and
 * hands it to vm, and initUi builds one rename dialog that both lines share and sets which
 * controls show by user type. initLiveData binds the LiveData in vm to the views and wires the
 * edit icons and radio groups to call back into vm. The fromDevice flag, shared by the type
 * observers and the radio listeners, keeps a type that came from vm from being sent back, and
 * onDestroy calls vm.release.
 */
package com.velrivik.devicelist.ui.device

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.devicelist.vm.device.CenterControlActivityVM
import com.velrivik.tsmart.devicelist.R
import com.velrivik.tsmart.interfaces.TSmartApi

class CenterControlDeviceActivity : BaseActivity<CenterControlActivityVM>() {

    override fun getCenterLayoutId(): Int {
        return R.layout.device_center_control_activity
    }

    override fun initData() {
        val deviceId = intent.getStringExtra("deviceId")
        // TextUtils.isEmpty is true for both null and "", so a missing extra closes the screen and
        // vm.init is never called.
        if (TextUtils.isEmpty(deviceId))
            return finish()
        vm.init(deviceId)
        // The title falls back to an empty string when tbDevice or its name is null.
        mTitleBar.setTitleText(vm.tbDevice?.deviceName ?: "")
    }

    /**
     * Built in initUi and read by the edit-icon clicks, so a click before initUi runs would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var mEditDeviceNameEntity: DialogCommonEntity
    // Line being renamed: 0 for the first, 1 for the second
    private var renamedLine: Int = 0
    /**
     * True only while a type observer checks a radio button in code; RadioGroup.check fires the
     * change listener at once, and the listener uses this flag to tell that call apart from a user
     * tap.
     */
    private var fromDevice = false
    override fun initUi() {
        mEditDeviceNameEntity = DialogCommonEntity().apply {
            this.cancelable = false
            this.canceledOnTouchOutside = false
            this.title = getString(R.string.more_device_name)
            this.inputHint = getString(R.string.more_device_name_input_hint)
            this.inputColor = ContextCompat.getColor(this@CenterControlDeviceActivity, R.color.color_text_normal)
            this.inputHintColor = ContextCompat.getColor(this@CenterControlDeviceActivity, R.color.color_text_hint)
            this.leftBtnText = getString(R.string.common_string_cancel)
            this.rightBtnText = getString(R.string.common_text_confirm)
            // Caps the typed name at 16 characters.
            this.inputMaxLength = 16
            this.inputClick = object : DialogCommonEntity.OnInputClickListener {
                override fun onLeft(obj: Any?) {
                    DialogUtil.dismissDialog()
                }

                // Input that is blank after trimming leaves the dialog open. Otherwise the trimmed
                // text goes to vm, so "  Hall  " is sent as "Hall" for the line in renamedLine.
                override fun onRight(obj: Any?) {
                    if (!obj.toString().trim().isNullOrEmpty()) {
                        vm.modifyDeviceName(obj.toString().trim(), renamedLine)
                        DialogUtil.dismissDialog()
                    }
                }
            }
        }
        // Only user types 0 and 3 may edit names and types
        if (TSmartApi.TSmartFamily().getCurrentFamily().userType == 0 || TSmartApi.TSmartFamily().getCurrentFamily().userType == 3) {
            // Allowed users get the edit icons and the radio groups, and the read-only type labels
            // are hidden; the else branch does the reverse.
            findViewById<ImageView>(R.id.iv_edit_name1).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_edit_name2).visibility = View.VISIBLE

            findViewById<RadioGroup>(R.id.rg_l1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_l1_type).visibility = View.GONE

            findViewById<RadioGroup>(R.id.rg_l2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_l2_type).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_edit_name1).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_edit_name2).visibility = View.GONE

            findViewById<RadioGroup>(R.id.rg_l1).visibility = View.GONE
            findViewById<TextView>(R.id.tv_l1_type).visibility = View.VISIBLE

            findViewById<RadioGroup>(R.id.rg_l2).visibility = View.GONE
            findViewById<TextView>(R.id.tv_l2_type).visibility = View.VISIBLE
        }
    }

    override fun initLiveData() {

        // A null or blank name is ignored, so the TextView keeps its last text.
        vm.deviceName1.observe(this, Observer {
            it?.run {
                if (!isBlank()) {
                    findViewById<TextView>(R.id.tv_device_name1).text = it
                }

            }
        })

        vm.deviceName2.observe(this, Observer {
            it?.run {
                if (!isBlank()) {
                    findViewById<TextView>(R.id.tv_device_name2).text = it
                }
            }
        })

        // A type of 0 checks the light button and sets the light label. Any other value checks
        // other, so a type of 2 shows rb_l1_other and the label reads other.
        vm.deviceType1.observe(this, Observer {
            // Raised before check() so the listener this call fires returns early. It is lowered
            // after the branch so that later user taps are sent.
            fromDevice = true
            if (it == 0) {
                findViewById<RadioGroup>(R.id.rg_l1).check(findViewById<RadioButton>(R.id.rb_l1_light).id)
                findViewById<TextView>(R.id.tv_l1_type).text =
                    getString(R.string.device_type_light)
            } else {
                findViewById<RadioGroup>(R.id.rg_l1).check(findViewById<RadioButton>(R.id.rb_l1_other).id)
                findViewById<TextView>(R.id.tv_l1_type).text =
                    getString(R.string.device_type_other)
            }
            fromDevice = false
        })

        // Same mapping as line one, applied to rg_l2 and tv_l2_type.
        vm.deviceType2.observe(this, Observer {
            fromDevice = true
            if (it == 0) {
                findViewById<RadioGroup>(R.id.rg_l2).check(findViewById<RadioButton>(R.id.rb_l2_light).id)
                findViewById<TextView>(R.id.tv_l2_type).text =
                    getString(R.string.device_type_light)
            } else {
                findViewById<RadioGroup>(R.id.rg_l2).check(findViewById<RadioButton>(R.id.rb_l2_other).id)
                findViewById<TextView>(R.id.tv_l2_type).text =
                    getString(R.string.device_type_other)
            }
            fromDevice = false
        })

        // Editing is shown only when the device is online and the user type is 0 or 3. Going
        // offline hides the controls even for allowed users and overrides what initUi set.
        vm.deviceOnline.observe(this, Observer {
            if (it && (TSmartApi.TSmartFamily().getCurrentFamily().userType == 0 || TSmartApi.TSmartFamily().getCurrentFamily().userType == 3)) {
                findViewById<ImageView>(R.id.iv_edit_name1).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_edit_name2).visibility = View.VISIBLE

                findViewById<RadioGroup>(R.id.rg_l1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_l1_type).visibility = View.GONE

                findViewById<RadioGroup>(R.id.rg_l2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_l2_type).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.iv_edit_name1).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_edit_name2).visibility = View.GONE

                findViewById<RadioGroup>(R.id.rg_l1).visibility = View.GONE
                findViewById<TextView>(R.id.tv_l1_type).visibility = View.VISIBLE

                findViewById<RadioGroup>(R.id.rg_l2).visibility = View.GONE
                findViewById<TextView>(R.id.tv_l2_type).visibility = View.VISIBLE

            }
        })

        // The rename dialog opens prefilled with the first line's current name.
        findViewById<ImageView>(R.id.iv_edit_name1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // renamedLine must be set before the dialog opens, because onRight reads it to choose
                // which line gets renamed. The one dialog entity is shared by both lines.
                renamedLine = 0
                mEditDeviceNameEntity.input = findViewById<TextView>(R.id.tv_device_name1).text.toString()
                DialogUtil.showCommonInputDialog(this@CenterControlDeviceActivity, mEditDeviceNameEntity)
            }
        })

        // Same as the first icon but for the second line; renamedLine 1 sends the confirmed name
        // to that line.
        findViewById<ImageView>(R.id.iv_edit_name2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                renamedLine = 1
                mEditDeviceNameEntity.input = findViewById<TextView>(R.id.tv_device_name2).text.toString()
                DialogUtil.showCommonInputDialog(this@CenterControlDeviceActivity, mEditDeviceNameEntity)
            }
        })

        // When the user taps light, the call is setDeviceType(104, 0); when they tap other, it is
        // setDeviceType(104, 1). The first argument 104 belongs to rg_l1 and 105 to rg_l2.
        findViewById<RadioGroup>(R.id.rg_l1).setOnCheckedChangeListener { _, checkedId ->
            if (fromDevice) return@setOnCheckedChangeListener // a type the device reported is not sent back
            if (checkedId == findViewById<RadioButton>(R.id.rb_l1_light).id) {
                vm.setDeviceType(104, 0)
            } else {
                vm.setDeviceType(104, 1)
            }
        }

        // The second line's group sends 105 with the same 0 for light and 1 for other.
        findViewById<RadioGroup>(R.id.rg_l2).setOnCheckedChangeListener { _, checkedId ->
            if (fromDevice) return@setOnCheckedChangeListener // a type the device reported is not sent back
            if (checkedId == findViewById<RadioButton>(R.id.rb_l2_light).id) {
                vm.setDeviceType(105, 0)
            } else {
                vm.setDeviceType(105, 1)
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // vm.release runs after the base class has finished its own teardown.
        vm.release()
    }
}
