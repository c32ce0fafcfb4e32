/*
 * Picks one enum entry of a data point with a NumberPicker in a bottom sheet. The picker index
 * equals the index into dataPointEnums, and both show and the confirm action rely on that.
 */
package com.velrivik.base.view

import android.app.Dialog
import android.content.Context
import android.widget.NumberPicker
import android.widget.TextView
import com.velrivik.base.R
import com.velrivik.tsmart.cloud.entity.DataPointEntity

/** Wheel of the point's enum entries; Confirm writes the chosen entry's value into dataValue and reports it. */
class ActionWheelDialog(context: Context, var listener: OnItemSelectedListener? = null) : Dialog(context) {

    interface OnItemSelectedListener {
        fun onCallback(entity: DataPointEntity)
    }

    private var entity: DataPointEntity? = null

    init {
        bottomSheet(R.layout.base_dialog_action_wheel) {
            val e = entity
            val enums = e?.dataPointEnums
            val index = findViewById<NumberPicker>(R.id.base_number_picker).value
            // With no entity yet, or a missing or empty enum list, Confirm only closes the dialog.
            if (enums != null && index < enums.size) {
                e.dataValue = enums[index].entryValue
                listener?.onCallback(e)
            }
        }
    }

    fun show(entity: DataPointEntity) {
        super.show()
        this.entity = entity
        findViewById<TextView>(R.id.tv_title).text = entity.pointAttribute ?: entity.pointName
        val enums = entity.dataPointEnums ?: emptyList()
        val picker = findViewById<NumberPicker>(R.id.base_number_picker)
        // Clearing the labels before changing the range keeps an old label array from conflicting
        // with the new maxValue.
        picker.displayedValues = null
        picker.minValue = 0
        picker.maxValue = maxOf(0, enums.size - 1)
        if (enums.isNotEmpty()) picker.displayedValues = enums.map { it.entryName ?: it.entryValue ?: "" }.toTypedArray()
        // An unmatched current value gives index -1, which is clamped to the first entry.
        picker.value = maxOf(0, enums.indexOfFirst { it.entryValue == entity.dataValue })
    }
}
