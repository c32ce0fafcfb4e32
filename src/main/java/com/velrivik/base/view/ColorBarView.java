/*
 * Draws a horizontal rainbow bar with a white ring thumb at the current hue. mHue in degrees maps
 * linearly to x, from 0 at the left edge to 360 at the right. A touch sets mHue from x, redraws
 * and reports the fully saturated colour, while setCurrentColor moves the thumb without reporting.
 */
package com.velrivik.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Hue bar: touching or dragging picks the colour under the finger (full saturation and value). */
public class ColorBarView extends View {
    public interface OnColorChangerListener {
        void onColorChange(int color);
    }

    private final Paint mBar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumb = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mHue;
    private OnColorChangerListener mListener;

    public ColorBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumb.setStyle(Paint.Style.STROKE);
        mThumb.setStrokeWidth(4);
        mThumb.setColor(Color.WHITE);
    }

    public void setOnColorChangerListener(OnColorChangerListener listener) {
        mListener = listener;
    }

    public void setCurrentColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        mHue = hsv[0];
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rebuilt on every size change so the red-to-red gradient spans exactly the current width
        // and matches the hue-to-x mapping.
        mBar.setShader(new LinearGradient(0, 0, w, 0, new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
                Color.BLUE, Color.MAGENTA, Color.RED}, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // The bar fills the middle half of the height with rounded ends; the ring radius of h/2 -
        // 2 keeps the 4-pixel stroke inside the view.
        canvas.drawRoundRect(0, h / 4, getWidth(), h * 3 / 4, h / 4, h / 4, mBar);
        canvas.drawCircle(mHue / 360f * getWidth(), h / 2, h / 2 - 2, mThumb);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until the view has a width the division below is meaningless, so touches are ignored.
        if (getWidth() == 0) return false;
        // Example: x 150 on a 300-pixel bar gives hue 180, which is cyan; the clamp keeps drags
        // past either edge within range.
        mHue = Math.max(0, Math.min(359.9f, event.getX() / getWidth() * 360f));
        invalidate();
        if (mListener != null) mListener.onColorChange(Color.HSVToColor(new float[]{mHue, 1f, 1f}));
        return true;
    }
}
