/*
 * A ScrollView that stops intercepting a gesture once the finger has moved farther horizontally
 * than vertically since ACTION_DOWN, so horizontally scrolling children keep the touch. In all
 * other cases, ScrollView's own interception rules apply.
 */
package com.velnetor.walletlib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {
    /**
     * The press position in view-local coordinates; each move is measured from here, not from the
     * previous move.
     */
    private float mDownPosX = 0;
    private float mDownPosY = 0;

    @TargetApi(21)
    public VerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public VerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownPosX = x;
                mDownPosY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Totals since the press. Example: dx = -40 and dy = 10 gives 40 > 10, so the
                // child keeps the gesture.
                final float dx = x - mDownPosX;
                final float dy = y - mDownPosY;

                // 水平滑动距离大于竖直方向时不拦截，交给子View处理
                if (Math.abs(dx) > Math.abs(dy)) {
                    return false;
                }
        }

        // Down, up and mostly vertical moves reach here; a tie also counts as vertical.
        return super.onInterceptTouchEvent(event);
    }
}
