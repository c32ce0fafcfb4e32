package com.velrivik.base.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.NumberPicker
import android.widget.TextView
import com.velrivik.base.R
import com.velrivik.tsmart.cloud.entity.DataPointEntity

/**
 * Bottom dialog with a wheel of the point's enum entries; confirm writes the chosen entry's value
 * into the entity's dataValue and reports it to the listener.
 */
class ActionWheelDialog(context: Context, var listener: OnItemSelectedListener? = null) : Dialog(context), View.OnClickListener {

    interface OnItemSelectedListener {
        fun onCallback(entity: DataPointEntity)
    }

    private val dialogView: View = LayoutInflater.from(context).inflate(R.layout.base_dialog_action_wheel, null)
    private val picker: NumberPicker = dialogView.findViewById(R.id.base_number_picker)
    private var mDataPointEntity: DataPointEntity? = null

    init {
        setContentView(dialogView)
        setCanceledOnTouchOutside(true)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        setOnDismissListener { mDataPointEntity = null }
        window?.apply {
            setWindowAnimations(R.style.Dialog_Anim_Bottom)
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawableResource(android.R.color.transparent)
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
    }

    fun show(entity: DataPointEntity) {
        super.show()
        mDataPointEntity = entity
        findViewById<TextView>(R.id.tv_title).text = entity.pointAttribute ?: entity.pointName
        val enums = entity.dataPointEnums ?: emptyList()
        val names = enums.map { it.entryName ?: it.entryValue ?: "" }.toTypedArray()
        picker.displayedValues = null
        picker.minValue = 0
        picker.maxValue = maxOf(0, names.size - 1)
        if (names.isNotEmpty()) picker.displayedValues = names
        picker.value = maxOf(0, enums.indexOfFirst { it.entryValue == entity.dataValue })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> dismiss()
            R.id.tv_confirm -> {
                mDataPointEntity?.let { entity ->
                    val enums = entity.dataPointEnums
                    if (enums != null && picker.value < enums.size) {
                        entity.dataValue = enums[picker.value].entryValue
                        listener?.onCallback(entity)
                    }
                }
                dismiss()
            }
        }
    }
}
