package com.zenvora.chat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** What a screen shows a person: the text of its visible views, in order. */
public final class Screen {

    private Screen() {
    }

    public static String text(Activity activity) {
        // The trim drops the separator after the last text.
        return text(activity.getWindow().getDecorView(), "\n").trim();
    }

    /** The text of a view's visible text views, each followed by the separator. */
    public static String text(View view, String separator) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb, separator);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb, String separator) {
        // A hidden view hides its whole subtree, so none of its children are read.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Empty texts are skipped, so they add no blank separators.
            if (t != null && t.length() > 0) {
                sb.append(t).append(separator);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb, separator);
            }
        }
    }
}
