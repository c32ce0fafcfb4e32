/*
 * A custom view that draws a shrinking ring, and optionally the whole seconds left, for a fixed
 * 3000 ms countdown. startAnim records the start time and posts mTick, which redraws every 50 ms
 * until the time has passed and then calls stopAnim. onDraw derives the time left from the clock
 * on each draw rather than counting ticks.
 */
package com.velrivik.base.view.timing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 3 s circular countdown (ring and, optionally, seconds left). startAnim starts it once and calls
 * onStart; onFinish comes when time is up or when stopAnim ends it early.
 */
public class TimingView extends View {
    public interface OnTimingListener {
        void onStart();

        void onFinish();
    }

    private static final long DURATION = 3000;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mDrawText = true, mRunning;
    private long mStart;
    private OnTimingListener mListener;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            // Finishing goes through stopAnim, so a natural end and an early stop both call
            // onFinish.
            if (SystemClock.uptimeMillis() - mStart >= DURATION) stopAnim();
            else postDelayed(this, 50);
        }
    };

    public TimingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(6);
        mPaint.setTextSize(36);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDrawText(boolean drawText) {
        mDrawText = drawText;
    }

    public void setOnTimingListener(OnTimingListener listener) {
        mListener = listener;
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void startAnim() {
        // Repeated calls during a run are ignored, so onStart fires once per run and the start
        // time is not reset.
        if (mRunning) return;
        mRunning = true;
        mStart = SystemClock.uptimeMillis();
        if (mListener != null) mListener.onStart();
        post(mTick);
    }

    public void stopAnim() {
        // A stop while not running does nothing, so onFinish fires at most once per start.
        if (!mRunning) return;
        mRunning = false;
        removeCallbacks(mTick);
        invalidate();
        if (mListener != null) mListener.onFinish();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The remaining time comes from the clock and is clamped at 0. When the view is not
        // running it is 0, so a stopped view draws no arc.
        long left = mRunning ? Math.max(0, DURATION - (SystemClock.uptimeMillis() - mStart)) : 0;
        mPaint.setStyle(Paint.Style.STROKE);
        // The arc starts at the top (-90 degrees) and sweeps in proportion to the time left: 1500
        // ms left gives 180 degrees. The 6 px inset equals the stroke width set in the
        // constructor.
        canvas.drawArc(6, 6, getWidth() - 6, getHeight() - 6, -90, 360f * left / DURATION, false, mPaint);
        if (mDrawText) {
            mPaint.setStyle(Paint.Style.FILL);
            // Adding 999 before dividing rounds up to whole seconds: 2001 ms shows 3, 2000 shows
            // 2, 1 shows 1 and 0 shows 0. The extra 12 px moves the text baseline down so the
            // digits sit nearer the vertical centre.
            canvas.drawText(String.valueOf((left + 999) / 1000), getWidth() / 2f, getHeight() / 2f + 12, mPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes any pending tick, so nothing redraws after the view leaves the window.
        removeCallbacks(mTick);
    }
}
