/*
 * A ViewPager that, on each move event, decides whether its parent may intercept the touch. A step
 * that is at least as horizontal as it is vertical keeps the gesture in the pager, and a mostly
 * vertical step releases it to the parent. Positions come from the previous event, held in lastX
 * and lastY.
 */
package com.velnetor.walletlib.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

    private static final String TAG = "zhangsan";
    //上次触发ACTION_MOVE事件时的坐标值。
    int lastX = -1;
    int lastY = -1;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Screen coordinates are used, so successive positions stay comparable while the views
        // move during the drag.
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        int deltaX = 0;
        int deltaY = 0;

        switch (ev.getAction()) {

            //按下
            case MotionEvent.ACTION_DOWN:
                // The parent is blocked at the start, so it cannot take the gesture before the
                // first move decides the direction.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = x;
                lastY = y;
                break;

            //移动
            case MotionEvent.ACTION_MOVE:
                // 增量 = 当前值 - 上次的值
                deltaX += Math.abs(x - lastX);
                // These are per-event deltas, not totals, because both are reset to 0 on each
                // call; the first MOVE is measured from the DOWN point.
                deltaY += Math.abs(y - lastY);

                // 判断是左右滑动还是上下滑动
                if (deltaX >= deltaY) {
                    // Equal deltas land here, so a 3 px by 3 px step keeps the parent blocked.
                    // Only a step with more vertical than horizontal movement reaches the next
                    // branch.
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else if (deltaX <= deltaY) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                lastX = x;
                lastY = y;
                break;

            //抬起
            case MotionEvent.ACTION_UP:
                break;

            default:
                break;
        }

        // Every event still goes through ViewPager's normal dispatch; this method only changes the
        // parent's intercept flag.
        return super.dispatchTouchEvent(ev);
    }

}
