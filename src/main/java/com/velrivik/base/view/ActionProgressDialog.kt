package com.velrivik.base.view

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.TextView
import com.velrivik.base.R
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import kotlin.math.roundToInt

/**
 * Bottom dialog with a slider from the point's minValue to maxValue by its step; confirm writes the
 * value into dataValue (a float string for dataType 6, an int string otherwise) and reports it.
 */
class ActionProgressDialog(context: Context, var listener: OnItemProgressListener? = null) : Dialog(context), View.OnClickListener {

    interface OnItemProgressListener {
        fun onCallback(entity: DataPointEntity)
    }

    private val dialogView: View = LayoutInflater.from(context).inflate(R.layout.base_dialog_action_progress, null)
    private val seekBar: SeekBar = dialogView.findViewById(R.id.base_seek_bar)
    private val tvValue: TextView = dialogView.findViewById(R.id.base_tv_value)
    private var mDataPointEntity: DataPointEntity? = null
    private var min = 0f
    private var step = 1f

    init {
        setContentView(dialogView)
        setCanceledOnTouchOutside(true)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                tvValue.text = valueText(progress)
            }

            override fun onStartTrackingTouch(bar: SeekBar) = Unit

            override fun onStopTrackingTouch(bar: SeekBar) = Unit
        })
        setOnDismissListener { mDataPointEntity = null }
        window?.apply {
            setWindowAnimations(R.style.Dialog_Anim_Bottom)
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawableResource(android.R.color.transparent)
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
    }

    private fun value(progress: Int): Float = progress * step + min

    private fun valueText(progress: Int): String {
        val entity = mDataPointEntity ?: return ""
        val v = value(progress)
        val text = if (entity.dataType == 6) v.toString() else v.toInt().toString()
        return text + (entity.unit ?: "")
    }

    fun show(entity: DataPointEntity) {
        super.show()
        mDataPointEntity = entity
        min = entity.minValue
        step = (entity.step ?: "1").toFloatOrNull()?.takeIf { it > 0 } ?: 1f
        findViewById<TextView>(R.id.tv_title).text = entity.pointAttribute ?: entity.pointName
        seekBar.max = ((entity.maxValue - min) / step).roundToInt()
        val current = if (TextUtils.isEmpty(entity.dataValue)) min else entity.dataValue!!.toFloat()
        seekBar.progress = ((current - min) / step).roundToInt()
        tvValue.text = valueText(seekBar.progress)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> dismiss()
            R.id.tv_confirm -> {
                mDataPointEntity?.let { entity ->
                    val value = value(seekBar.progress)
                    entity.dataValue = if (entity.dataType == 6) value.toString() else value.toInt().toString()
                    listener?.onCallback(entity)
                }
                dismiss()
            }
        }
    }
}
