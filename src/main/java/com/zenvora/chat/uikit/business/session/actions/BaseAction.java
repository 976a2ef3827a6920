package com.zenvora.chat.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvora.chat.uikit.business.session.module.Container;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * An action of the session's input panel ("+"): its icon and title, what a tap does, and the
 * result of a screen it started with a request code made by makeRequestCode.
 */
public abstract class BaseAction implements Serializable {

    private final int iconResId;

    private final int titleId;

    /**
     * Transient, so after the action is deserialized from an intent, index is 0 and the container
     * is null until they are set again.
     */
    private transient int index;

    /**
     * Weak, so an action kept in a customization does not keep a closed session alive.
     */
    private transient WeakReference<Container> containerRef;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public abstract void onClick();

    /** Gets back the request code the action gave makeRequestCode. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    public Container getContainer() {
        return containerRef == null ? null : containerRef.get();
    }

    public void setContainer(Container container) {
        this.containerRef = new WeakReference<>(container);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Activity getActivity() {
        // Needs setContainer first; getContainer returns null before that or after the container
        // has been collected.
        return getContainer().activity;
    }

    public String getAccount() {
        return getContainer().account;
    }

    public SessionTypeEnum getSessionType() {
        return getContainer().sessionType;
    }

    protected void sendMessage(IMMessage message) {
        getContainer().proxy.sendMessage(message);
    }

    /** A message for every member of the session; sent as any other. */
    protected void sendMessageAll(IMMessage message) {
        sendMessage(message);
    }

    /** The action's own request code (8 bits) with the action's place above it. */
    protected int makeRequestCode(int requestCode) {
        if ((requestCode & 0xffffff00) != 0) {
            throw new IllegalArgumentException("Can only use lower 8 bits for requestCode");
        }
        // Example: index 2 and requestCode 5 give (3 << 8) + 5 = 773; the +1 keeps even index 0
        // above 255.
        return ((index + 1) << 8) + (requestCode & 0xff);
    }
}
