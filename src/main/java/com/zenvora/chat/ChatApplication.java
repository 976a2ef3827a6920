/*
 * Starts the app's parts in onCreate in a fixed order. DemoCache gets the context first, then the
 * NIM SDK starts with any saved sign-in and the UI kit follows. The SDK's account is copied into
 * DemoCache, and custom attachments, sessions, incoming shakes and the two red-packet clients are
 * set up last.
 */
package com.zenvora.chat;

import android.app.Application;
import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.zenvora.chat.aliwalletlib.redpackage.AliRedPackageClient;
import com.zenvora.chat.config.preference.Preferences;
import com.zenvora.chat.main.activity.ShakeChatActivity;
import com.zenvora.chat.redpacket.NIMRedPacketClient;
import com.zenvora.chat.session.SessionHelper;
import com.zenvora.chat.session.extension.CustomAttachParser;
import com.zenvora.chat.uikit.api.NimUIKit;

/**
 * The app's Application: it starts the app's parts, in order, when the process starts.
 */
public class ChatApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DemoCache.setContext(this);
        NIMClient.init(this, getLoginInfo());
        NimUIKit.init(this);
        // Only a non-null account is stored, so DemoCache and the UI kit keep their account unset
        // when nobody is signed in.
        if (NIMClient.getAccount() != null) {
            DemoCache.setAccount(NIMClient.getAccount());
        }
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        SessionHelper.init();
        ShakeChatActivity.observeIncoming(true);
        NIMRedPacketClient.init(this);
        AliRedPackageClient.init(this);
    }

    /** The saved sign-in, if any, so a signed-in user stays signed in. */
    private LoginInfo getLoginInfo() {
        String account = Preferences.getUserAccount();
        String token = Preferences.getUserToken();
        // Both account and token must be non-empty; otherwise null is passed to NIMClient.init.
        return TextUtils.isEmpty(account) || TextUtils.isEmpty(token) ? null : new LoginInfo(account, token);
    }
}
