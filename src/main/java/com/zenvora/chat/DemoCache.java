package com.zenvora.chat;

import android.content.Context;

import com.zenvora.chat.uikit.api.NimUIKit;

/**
 * The app's process-wide state: its context (set by the Application), the signed-in account and
 * the WeChat authorisation code.
 */
public class DemoCache {

    private static Context context;

    private static String account;

    public static String wxAuthCode;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        // The application context is kept even when an activity is passed in, so this static never
        // holds a screen.
        DemoCache.context = context.getApplicationContext();
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        DemoCache.account = account;
        // The UI kit gets the same account, so the two stay in step.
        NimUIKit.setAccount(account);
    }
}
