package com.zenvora.chat.uikit.api.model.session;

import android.app.Activity;
import android.content.Intent;

import com.zenvora.chat.uikit.business.session.actions.BaseAction;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a kind of session offers: the actions of its input panel, and what it does with a screen
 * result that no action asked for.
 */
public class SessionCustomization implements Serializable {
    /**
     * Serializable because it travels in the session screen's intent, so every listed action must
     * serialize too.
     */
    public ArrayList<BaseAction> actions = new ArrayList<>();

    /**
     * Does nothing by default; a subclass overrides it to handle results no action claimed.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
