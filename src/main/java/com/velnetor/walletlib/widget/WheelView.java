/*
 * Keeps the items in data and the selected one in centerIndex, which setCenterItem, dragging via
 * move, and onDraw all share. onTouchEvent adds finger travel to offset, turns each whole
 * itemHeight of it into one step of centerIndex and keeps the remainder. onDraw draws five rows
 * shifted by that remainder, and lifting the finger drops it, snapping the rows back around the
 * current centre.
 */
package com.velnetor.walletlib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: dragging up or down moves the centre item, which lies between two lines.
 * In circle mode the wheel wraps around.
 */
public class WheelView extends View {

    /**
     * Rows drawn at once, two above and two below the centre; itemHeight divides the view height
     * by it.
     */
    private static final int VISIBLE = 5;
    private final List<Object> data = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private boolean circle;
    private int centerIndex;
    private float lastY;
    private float offset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2);
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void addData(Object item) {
        data.add(item);
        invalidate();
    }

    public int getDataSize() {
        return data.size();
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }

    /**
     * An index outside 0 to size minus 1 is ignored and the old centre is kept.
     */
    public void setCenterItem(int index) {
        if (index >= 0 && index < data.size()) {
            centerIndex = index;
            invalidate();
        }
    }

    public Object getCenterItem() {
        return data.isEmpty() ? null : data.get(centerIndex);
    }

    public int getCenterIndex() {
        return centerIndex;
    }

    private float itemHeight() {
        // Before layout the height is 0, so twice the text size is used instead; with a 500 px
        // view each row is 100 px.
        return getHeight() > 0 ? getHeight() / (float) VISIBLE : textPaint.getTextSize() * 2;
    }

    /** Moves the centre by steps, wrapping in circle mode and stopping at the ends otherwise. */
    private void move(int steps) {
        int n = data.size();
        if (n == 0) {
            return;
        }
        int i = centerIndex + steps;
        // In circle mode the double modulo also wraps negatives: with 5 items, centre 4 plus 2
        // steps gives 1, and 0 minus 1 gives 4. Otherwise the result is clamped, so 4 plus 2 stays
        // 4.
        centerIndex = circle ? ((i % n) + n) % n : Math.max(0, Math.min(n - 1, i));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
            offset = 0;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Moving the finger up makes offset grow, and positive steps raise centerIndex. With
            // 100 px rows, a 250 px drag gives 2 steps and leaves 50 px in offset. The int cast
            // truncates toward zero, so a drag under one row in either direction changes nothing
            // yet.
            offset += lastY - event.getY();
            lastY = event.getY();
            int steps = (int) (offset / itemHeight());
            if (steps != 0) {
                move(steps);
                offset -= steps * itemHeight();
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            offset = 0;
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = data.size();
        float h = itemHeight();
        float cx = getWidth() / 2f;
        for (int row = -VISIBLE / 2; row <= VISIBLE / 2; row++) {
            int i = centerIndex + row;
            // Without circle mode, rows that would fall before the first item or after the last
            // are left blank.
            if (circle && n > 0) {
                i = ((i % n) + n) % n;
            } else if (i < 0 || i >= n) {
                continue;
            }
            textPaint.setColor(row == 0 ? Color.BLACK : Color.GRAY);
            // Adding a third of the text size lowers the baseline so the text sits roughly on the
            // row's middle.
            float y = getHeight() / 2f + row * h - offset + textPaint.getTextSize() / 3;
            canvas.drawText(String.valueOf(data.get(i)), cx, y, textPaint);
        }
        canvas.drawLine(0, getHeight() / 2f - h / 2, getWidth(), getHeight() / 2f - h / 2, linePaint);
        canvas.drawLine(0, getHeight() / 2f + h / 2, getWidth(), getHeight() / 2f + h / 2, linePaint);
    }
}
