/*
 * A bottom dialog lets the user pick a color for a data point and reports the choice back as a
 * number. It opens through show(entity), which stores the entity, reads its range and step, and
 * turns the current value into a progress that sets the color bar. Each color change on the bar
 * packs the RGB parts into mProgress. Confirm turns that progress back into a value, writes it
 * into the entity and passes the entity to the listener. Dismissing clears the stored entity.
 */
package com.velrivik.base.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.velrivik.base.R
import com.velrivik.base.utils.BaseUtil
import com.velrivik.tsmart.cloud.entity.DataPointEntity

/**
 * The listener is read only when confirm is tapped, so it can be set or replaced after
 * construction.
 */
class ColorProgressDialog(context: Context, var listener: OnItemProgressListener? = null) : Dialog(context), View.OnClickListener {

    private val dialogView: View = LayoutInflater.from(context).inflate(R.layout.dialog_action_color_progress, null)
    private var mProgress: Float = 0f
    private var max: Float = 0f
    private var min: Float = 0f
    private var step: Float = 0f

    private var mDataPointEntity: DataPointEntity? = null

    init {
        setContentView(dialogView)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        initUI()

        // Runs on every way of closing (cancel button, back, outside touch), so the entity is
        // released each time.
        setOnDismissListener {
            mDataPointEntity = null
        }

        window?.apply {
            setWindowAnimations(R.style.Dialog_Anim_Bottom)
            setGravity(Gravity.BOTTOM)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.5f)
            setBackgroundDrawableResource(android.R.color.transparent)
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
    }

    private fun initUI() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

        // 颜色的 RGB 分量拼成一个 int 作为进度
        findViewById<ColorBarView>(R.id.seekBar).setOnColorChangerListener {
            // A zero byte comes before red, green and blue, so only the three color parts go into
            // the packed value.
            val rgbBytes = byteArrayOf(0, Color.red(it).toByte(), Color.green(it).toByte(), Color.blue(it).toByte())
            mProgress = BaseUtil.toInt(rgbBytes).toFloat()
        }
    }

    fun show(entity: DataPointEntity) {
        super.show()
        mDataPointEntity = entity
        max = entity.maxValue
        min = entity.minValue
        // A missing step counts as 1; a decimal step such as "0.5" is kept as it is.
        step = (entity.step ?: "1").toFloat()

        findViewById<TextView>(R.id.tv_title).text = entity.pointAttribute ?: entity.pointName

        //设置进度
        val dataValue = if (TextUtils.isEmpty(entity.dataValue)) min else entity.dataValue!!.toFloat()
        // Progress counts steps above min: with min 0, step 1 and value 16711680, progress is
        // 16711680, and the shifts below split it into red 255, green 0, blue 0.
        mProgress = (dataValue - min) / step

        // With a progress of 0 the bar keeps whatever color it already shows.
        if (mProgress.toInt() != 0){
            val rgb = Color.rgb(
                (mProgress.toInt() shr 16) and 0xff,
                (mProgress.toInt() shr 8) and 0xff,
                mProgress.toInt() and 0xff
            )
            findViewById<ColorBarView>(R.id.seekBar).setCurrentColor(rgb)
        }

        setTextUI(dataValue)
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.tv_cancel -> {
                dismiss()
            }

            R.id.tv_confirm -> {
                mDataPointEntity?.let {
                    // Reverses show(): value = progress × step + min. Type 6 keeps the fraction,
                    // so progress 255 with step 1 and min 0 gives "255.0"; other types give the
                    // integer string "255".
                    it.dataValue = if (it.dataType == 6) (mProgress * (it.step ?: "1").toFloat() + min).toString()
                    else (mProgress * (it.step ?: "1").toInt() + min).toInt().toString()
                    listener?.onCallback(entity = it)
                }
                dismiss()
            }
            else -> {
            }
        }
    }

    private fun setTextUI(progress: Float) {
    }

    interface OnItemProgressListener {
        fun onCallback(entity: DataPointEntity)
    }
}
