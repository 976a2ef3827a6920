/*
 * Stand-in for the part of the support library beyond support-v4 r7 that Glide 4.8 calls.
 */
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ResourcesCompat {

    /**
     * Needs API 21, unlike the library's, which also works below it.
     */
    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }
}
