package com.velrivik.base.view.timing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular countdown (3 s): the ring shrinks as time runs out, optionally with the seconds left
 * in the middle. startAnim starts it (once) and calls onStart; it calls onFinish when the time is
 * up or when stopAnim ends it early.
 */
public class TimingView extends View {
    public interface OnTimingListener {
        void onStart();

        void onFinish();
    }

    private static final long DURATION = 3000;
    private static final long FRAME = 50;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mDrawText = true;
    private boolean mRunning;
    private long mStartTime;
    private OnTimingListener mListener;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) return;
            invalidate();
            if (SystemClock.uptimeMillis() - mStartTime >= DURATION) {
                finishTiming();
            } else {
                postDelayed(this, FRAME);
            }
        }
    };

    public TimingView(Context context) {
        this(context, null);
    }

    public TimingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(6);
        mRingPaint.setColor(Color.WHITE);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(36);
    }

    public void setDrawText(boolean drawText) {
        mDrawText = drawText;
        invalidate();
    }

    public void setOnTimingListener(OnTimingListener listener) {
        mListener = listener;
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void startAnim() {
        if (mRunning) return;
        mRunning = true;
        mStartTime = SystemClock.uptimeMillis();
        if (mListener != null) mListener.onStart();
        post(mTick);
    }

    /** Ends the countdown now; onFinish is called as when the time is up. */
    public void stopAnim() {
        if (mRunning) finishTiming();
    }

    private void finishTiming() {
        mRunning = false;
        removeCallbacks(mTick);
        invalidate();
        if (mListener != null) mListener.onFinish();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long left = mRunning ? Math.max(0, DURATION - (SystemClock.uptimeMillis() - mStartTime)) : 0;
        float pad = mRingPaint.getStrokeWidth();
        RectF oval = new RectF(pad, pad, getWidth() - pad, getHeight() - pad);
        canvas.drawArc(oval, -90, 360f * left / DURATION, false, mRingPaint);
        if (mDrawText) {
            float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(String.valueOf((left + 999) / 1000), getWidth() / 2f, y, mTextPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mTick);
    }
}
