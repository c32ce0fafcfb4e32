/*
 * Stand-in for com.aigestudio.wheelpicker.WheelPicker (the AigeStudio wheel picker view, which no
 * registry serves). It keeps the members TimingActivity uses: a data list, the selected position
 * and the position now in the centre. It draws the centre item with its neighbours; a tap above
 * the centre moves one item back, a tap below moves one item on, and the wheel wraps around.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
    /**
     * Fixed at five here; the library lets the visible item count be set.
     */
    private static final int VISIBLE_ITEMS = 5;
    private List data = new ArrayList();
    private int selectedItemPosition;
    private int currentItemPosition;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        setClickable(true);
    }

    public List getData() {
        return data;
    }

    public void setData(List data) {
        this.data = data == null ? new ArrayList() : data;
        setSelectedItemPosition(Math.min(selectedItemPosition, Math.max(this.data.size() - 1, 0)));
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int position) {
        if (data.isEmpty()) {
            position = 0;
        } else {
            position = Math.max(0, Math.min(position, data.size() - 1));
        }
        selectedItemPosition = position;
        currentItemPosition = position;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !data.isEmpty()) {
            int step = event.getY() < getHeight() / 2f ? -1 : 1;
            // Every tap moves one item and always wraps. The library's wheel turns by dragging and
            // flinging and reports through an OnItemSelectedListener, which this stub lacks; here
            // only performClick runs.
            setSelectedItemPosition((currentItemPosition + step + data.size()) % data.size());
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }
        float itemHeight = getHeight() / (float) VISIBLE_ITEMS;
        float baseline = (itemHeight - paint.descent() - paint.ascent()) / 2;
        for (int row = 0; row < VISIBLE_ITEMS; row++) {
            int offset = row - VISIBLE_ITEMS / 2;
            int index = ((currentItemPosition + offset) % data.size() + data.size()) % data.size();
            paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(String.valueOf(data.get(index)), getWidth() / 2f, row * itemHeight + baseline, paint);
        }
    }
}
