/*
 * Base activity that adds two shortcuts: isDestroyedCompatible forwards to isDestroyed, and
 * findView returns a view by id typed to what the caller expects.
 */
package com.zenvora.chat.uikit.common.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The UI kit's base activity.
 */
public abstract class UI extends AppCompatActivity {

    public boolean isDestroyedCompatible() {
        return isDestroyed();
    }

    protected <T extends View> T findView(int resId) {
        return findViewById(resId);
    }
}
