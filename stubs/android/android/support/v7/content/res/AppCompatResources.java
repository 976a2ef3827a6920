/*
 * Stand-in for the part of the support library beyond support-v4 r7 that Glide 4.8 calls.
 */
package android.support.v7.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class AppCompatResources {

    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
