/*
 * A vertical A–Z plus # index bar turns touches into letter selections and draws the letters in
 * equal slots. Touch down and move set a pressed flag, map the y position to a slot, store it in
 * selectIndex and pass that letter to the listener; lifting or cancelling clears the flag. onDraw
 * reads the flag and selectIndex: while pressed it fills a rounded rectangle in bgColor and
 * highlights the selected letter, otherwise every letter uses the unselected style.
 * onItemScrollUpdateText moves the highlight from outside code without a touch and without calling
 * the listener.
 */
package com.velrivik.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.velrivik.base.R

class LetterNavigationView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * 未选中的字体颜色
     */
    private var unSelectTextColor: Int = 0

    /**
     * 选中的字体颜色
     */
    private var selectTextColor: Int = 0

    /**
     * 按下的字体颜色
     */
    private var downTextColor: Int = 0

    /**
     * 选中的字体大小
     */
    private var selectTextSize: Float = 0f

    /**
     * 未选中的字体大小
     */
    private var unSelectTextSize: Float = 0f

    /**
     * 选中的字母下标
     */
    private var selectIndex: Int = 0

    /**
     * 文字画笔
     */
    private var paint: Paint = Paint()

    /**
     * 背景画笔
     */
    private var bgPaint: Paint = Paint()

    /**
     * 按下时的背景色
     */
    private var bgColor: Int = 0

    /**
     * 圆角半径
     */
    private var bgAngle: Int = 0

    /**
     * 是否被按下的状态
     */
    private var eventActionState: Boolean = false

    /**
     * Receives the letter under the finger; while it is null, touches only move the highlight.
     */
    private var mClickListener: OnIndexChangedListener? = null

    init {

        // Without attrs none of the defaults below are applied, so every color, size and the
        // corner radius stay 0.
        attrs?.let {
            val obtainStyledAttributes =
                context.obtainStyledAttributes(it, R.styleable.LetterNavigationView)

            unSelectTextColor =
                obtainStyledAttributes.getColor(
                    R.styleable.LetterNavigationView_lUnSelectTextColor,
                    Color.parseColor("#333333")
                )
            selectTextColor = obtainStyledAttributes.getColor(
                R.styleable.LetterNavigationView_lSelectTextColor,
                Color.parseColor("#4c88ff")
            )
            downTextColor =
                obtainStyledAttributes.getColor(R.styleable.LetterNavigationView_lDownTextColor, -1)
            selectTextSize = obtainStyledAttributes.getDimension(
                R.styleable.LetterNavigationView_lSelectTextSize,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    13f,
                    resources.displayMetrics
                )
            )
            unSelectTextSize = obtainStyledAttributes.getDimension(
                R.styleable.LetterNavigationView_lUnSelectTextSize,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    11f,
                    resources.displayMetrics
                )
            )

            bgColor = obtainStyledAttributes.getColor(
                R.styleable.LetterNavigationView_lBackgroundColor,
                Color.parseColor("#d7d7d7")
            )
            // Used in pixels as both the x and y corner radius when the background is drawn.
            bgAngle = obtainStyledAttributes.getInt(R.styleable.LetterNavigationView_lBackGroundAngle, 60)

            // The TypedArray has to be recycled after the last read.
            obtainStyledAttributes.recycle()

        }

        paint = TextPaint()
        paint.isAntiAlias = true
        paint.textAlign = Paint.Align.CENTER

        bgPaint = Paint()
        bgPaint.isAntiAlias = true
        bgPaint.style = Paint.Style.FILL

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (eventActionState) {
            bgPaint.color = bgColor
        } else {
            // When not pressed, a plain color background is drawn again through the same rounded
            // rectangle; any other background leaves it transparent.
            bgPaint.color = Color.TRANSPARENT
            (background as? ColorDrawable)?.let {
                bgPaint.color = it.color
            }
        }

        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), bgAngle.toFloat(), bgAngle.toFloat(), bgPaint)

        //每个字母平均高度
        val itemHeight = getHeight() / list.size

        // Slot height uses integer division: a 540 px view gives 540 / 27 = 20 px per letter, and
        // letter i's baseline sits at the bottom of its slot, 20 × (i + 1).
        list.indices.forEach { i ->
            if (eventActionState) {
                if (i == selectIndex) {
                    paint.color = selectTextColor
                    paint.textSize = selectTextSize
                } else {
                    // Letters other than the selected one switch to downTextColor only while the
                    // bar is pressed.
                    paint.color = downTextColor
                    paint.textSize = unSelectTextSize
                }
            } else {
                paint.color = unSelectTextColor
                paint.textSize = unSelectTextSize
            }

            val x = width / 2f
            val y = (itemHeight * i + itemHeight).toFloat()

            canvas.drawText(list[i], x, y, paint)
            paint.reset()
            // reset() also clears what init set, which every letter needs
            paint.isAntiAlias = true
            paint.textAlign = Paint.Align.CENTER

        }


    }

    override fun onTouchEvent(event: MotionEvent): Boolean {

        when (event.action) {

            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                eventActionState = true
                // Maps the y fraction to a slot: y 100 on a 540 px view gives (100 / 540) × 27 =
                // 5, which is "F". Positions above or below the view fall outside the range and
                // are ignored, but the pressed flag is still set.
                val index = ((event.y / getHeight()) * list.size).toInt()
                if (index in list.indices) {
                    // Called on every down and move inside the bar, even when the slot has not
                    // changed.
                    mClickListener?.onSideBarScrollUpdateItem(list[index])
                    selectIndex = index
                    invalidate()
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                eventActionState = false
                invalidate()
            }
            else -> {}
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true
    }

    /**
     * 设置监听
     */
    fun setIndexChangedListener(listener: OnIndexChangedListener?) {
        this.mClickListener = listener
    }


    /**
     * 选中项变化时回调用于更新ui
     *
     * @param word 选中项对应字母
     */
    fun onItemScrollUpdateText(word: String) {
        // Redraws only when the matching letter differs from the current selection; a word that is
        // not in the list leaves the selection as it is.
        list.indices.forEach { i ->
            if (list[i] == word) {
                if (selectIndex != i) {
                    selectIndex = i
                    invalidate()
                }
                return@forEach
            }
        }
    }



    interface OnIndexChangedListener {

        /**
         * @param word 更新后的item text
         */
        fun onSideBarScrollUpdateItem(word: String)
    }

    /**
     * All instances share this array; its size sets both the slot count in onDraw and the touch
     * mapping in onTouchEvent.
     */
    companion object {
        /**
         * A-Z 及 # 索引列表
         */
        private val list = arrayOf(
            "A",
            "B",
            "C",
            "D",
            "E",
            "F",
            "G",
            "H",
            "I",
            "J",
            "K",
            "L",
            "M",
            "N",
            "O",
            "P",
            "Q",
            "R",
            "S",
            "T",
            "U",
            "V",
            "W",
            "X",
            "Y",
            "Z",
            "#"
        )

    }


}
