package com.velrivik.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A hue bar: touching or dragging picks the colour under the finger (full saturation and value). */
public class ColorBarView extends View {
    public interface OnColorChangerListener {
        void onColorChange(int color);
    }

    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mHue;
    private OnColorChangerListener mListener;

    public ColorBarView(Context context) {
        this(context, null);
    }

    public ColorBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbPaint.setColor(Color.WHITE);
        mThumbPaint.setStyle(Paint.Style.STROKE);
        mThumbPaint.setStrokeWidth(4);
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

    public int getCurrentColor() {
        return Color.HSVToColor(new float[]{mHue, 1f, 1f});
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBarPaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        canvas.drawRoundRect(new RectF(0, h / 4, getWidth(), h * 3 / 4), h / 4, h / 4, mBarPaint);
        canvas.drawCircle(mHue / 360f * getWidth(), h / 2, h / 2 - 2, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float x = Math.max(0, Math.min(event.getX(), getWidth()));
            mHue = getWidth() == 0 ? 0 : Math.min(359.9f, x / getWidth() * 360f);
            invalidate();
            if (mListener != null) mListener.onColorChange(getCurrentColor());
            return true;
        }
        return super.onTouchEvent(event);
    }
}
