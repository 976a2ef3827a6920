/*
 * Turns a view about its vertical axis from 0 to 180 degrees over 400 ms with deceleration,
 * pivoting on the center computed in initialize.
 */
package com.velnetor.rplib.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    Camera camera = new Camera();

    int centerX;
    int centerY;

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.centerX = width/2;
        this.centerY = height/2;
        setDuration(400);
        setInterpolator(new DecelerateInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final Matrix matrix = t.getMatrix();
        camera.save();
        float rotateY = 180.0f * interpolatedTime;
        camera.rotateY(rotateY);
        camera.getMatrix(matrix);
        // Moves the center to the origin before the camera rotation and back afterward, so the
        // turn pivots on the center; at half time rotateY is 90 and the view is edge-on.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        camera.restore();
    }
}
