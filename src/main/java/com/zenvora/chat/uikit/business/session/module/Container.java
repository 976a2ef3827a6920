/*
 * Bundles what a session screen's parts need: the activity, the session account, the session type
 * and the proxy that sends messages. MessageFragment builds one and hands it to its adapter and
 * its actions, which read these fields directly.
 */
package com.zenvora.chat.uikit.business.session.module;

import android.app.Activity;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * A session screen as its actions and message items see it.
 */
public class Container {
    public final Activity activity;
    public final String account;
    public final SessionTypeEnum sessionType;
    public final ModuleProxy proxy;

    public Container(Activity activity, String account, SessionTypeEnum sessionType, ModuleProxy proxy) {
        this.activity = activity;
        this.account = account;
        this.sessionType = sessionType;
        this.proxy = proxy;
    }
}
