/*
 * Replaces only the right compound drawable of a TextView and keeps the left, top and bottom ones.
 */
package com.velnetor.tools.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class DrawableUtil {

    /**
     * @param show true 显示右侧图标，false 去掉
     */
    public static void setRightDrawable(Context context, TextView textView, int drawableRes, boolean show) {
        setDrawableRightWithIntrinsicBounds(show ? context.getResources().getDrawable(drawableRes) : null, textView);
    }

    /**
     * @param drawable 为 null 时去掉右侧图标
     */
    public static void setDrawableRightWithIntrinsicBounds(Drawable drawable, TextView textView) {
        Drawable[] ds = textView.getCompoundDrawables();
        // getCompoundDrawables returns left, top, right and bottom in that order; the
        // intrinsic-bounds setter sizes the new drawable from its own dimensions.
        textView.setCompoundDrawablesWithIntrinsicBounds(ds[0], ds[1], drawable, ds[3]);
    }
}
