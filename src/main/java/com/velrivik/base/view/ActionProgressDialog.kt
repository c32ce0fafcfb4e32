/*
 * Bottom-sheet dialogs for editing a device data point. bottomSheet sets a layout and wires its
 * Cancel and Confirm buttons. ActionProgressDialog maps the point's range onto integer SeekBar
 * positions, where position p stands for minValue + p × step. Confirm and the value label both
 * read the entity set in show, so Confirm reports nothing until show has run.
 */
package com.velrivik.base.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.TextView
import com.velrivik.base.R
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import kotlin.math.roundToInt

/** Shows the dialog at the bottom, full width, sliding in; Cancel closes it, Confirm runs [onConfirm]. */
internal fun Dialog.bottomSheet(layout: Int, onConfirm: () -> Unit) {
    setContentView(layout)
    setCanceledOnTouchOutside(true)
    findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    findViewById<TextView>(R.id.tv_confirm).setOnClickListener { onConfirm(); dismiss() }
    window?.apply {
        setWindowAnimations(R.style.Dialog_Anim_Bottom)
        setGravity(Gravity.BOTTOM)
        setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }
}

/**
 * Slider from the point's minValue to maxValue by its step; Confirm writes the value into dataValue
 * (a float string for dataType 6, an int string otherwise) and reports the entity.
 */
class ActionProgressDialog(context: Context, var listener: OnItemProgressListener? = null) : Dialog(context) {

    interface OnItemProgressListener {
        fun onCallback(entity: DataPointEntity)
    }

    private var entity: DataPointEntity? = null
    /**
     * Defaults to 1 and is replaced in show by the entity's step when that step parses to a
     * positive number.
     */
    private var step = 1f

    init {
        bottomSheet(R.layout.base_dialog_action_progress) {
            entity?.let {
                // The value is recomputed from the bar position rather than taken from the label,
                // so it carries no unit.
                it.dataValue = text(findViewById<SeekBar>(R.id.base_seek_bar).progress)
                listener?.onCallback(it)
            }
        }
        findViewById<SeekBar>(R.id.base_seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.base_tv_value).text = text(progress) + (entity?.unit ?: "")
            }

            override fun onStartTrackingTouch(bar: SeekBar) = Unit

            override fun onStopTrackingTouch(bar: SeekBar) = Unit
        })
    }

    private fun text(progress: Int): String {
        val e = entity ?: return ""
        // Example: minValue 16, step 0.5 and progress 9 give 20.5; dataType 6 keeps "20.5", and
        // any other type truncates it to "20".
        val value = progress * step + e.minValue
        return if (e.dataType == 6) value.toString() else value.toInt().toString()
    }

    fun show(entity: DataPointEntity) {
        super.show()
        this.entity = entity
        // A missing, unparsable, zero or negative step falls back to 1, which also keeps the
        // divisions below from dividing by zero.
        step = entity.step?.toFloatOrNull()?.takeIf { it > 0 } ?: 1f
        findViewById<TextView>(R.id.tv_title).text = entity.pointAttribute ?: entity.pointName
        val bar = findViewById<SeekBar>(R.id.base_seek_bar)
        // Example: a range of 16 to 30 with step 0.5 gives max 28; roundToInt absorbs float error
        // in the division.
        bar.max = ((entity.maxValue - entity.minValue) / step).roundToInt()
        // With no parsable current value, the bar starts at the minimum.
        val current = entity.dataValue?.toFloatOrNull() ?: entity.minValue
        bar.progress = ((current - entity.minValue) / step).roundToInt()
        findViewById<TextView>(R.id.base_tv_value).text = text(bar.progress) + (entity.unit ?: "")
    }
}
