/*
 * Stand-in for the part of the support library beyond support-v4 r7 that Glide 4.8 calls.
 */
package android.support.v7.view;

import android.content.Context;
import android.content.res.Resources;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {

    /**
     * Copies the theme, where the library's uses the given theme object itself.
     */
    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, 0);
        getTheme().setTo(theme);
    }
}
