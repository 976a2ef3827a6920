/*
 * Base for one doodle drawing step: it holds a start point, a moving stop point, a color and a
 * stroke size. Subclasses move the stop point in onMove and paint the step in onDraw.
 */
package com.zenvora.chat.rtskit.doodle.action;

import android.graphics.Canvas;
import android.graphics.Color;

public abstract class Action {

    // Canvas state
    protected int color = Color.BLACK;
    protected int size;

    // Action data
    protected float startX;
    protected float startY;
    protected float stopX;
    protected float stopY;

    /**
     * Stop is set equal to start, so until the first onMove the step covers a single point.
     */
    Action(final float startX, final float startY, final int color, final int size) {
        this.startX = startX;
        this.startY = startY;
        this.stopX = startX;
        this.stopY = startY;
        this.color = color;
        this.size = size;
    }

    public boolean isSequentialAction() {
        return false;
    }

    public void onStart(Canvas canvas) {}

    public abstract void onMove(float x, float y);

    public abstract void onDraw(Canvas drawFrame);

}
