/*
 * Stand-in for com.yanxuwen.dragview's PinchImageView (the drag-to-close image viewer library, not
 * served by any registry here). The app uses it only as an ImageView; the pinch zoom is left out.
 */
package com.yanxuwen.dragview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Unlike the library's view, this one has no pinch zoom and acts as a plain ImageView.
 */
public class PinchImageView extends ImageView {

    public PinchImageView(Context context) {
        super(context);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
