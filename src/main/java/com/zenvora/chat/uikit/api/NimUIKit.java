package com.zenvora.chat.uikit.api;

import android.content.Context;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.zenvora.chat.uikit.impl.provider.DefaultContactProvider;
import com.zenvora.chat.uikit.impl.provider.DefaultTeamProvider;
import com.zenvora.chat.uikit.impl.provider.DefaultUserInfoProvider;

/**
 * The UI kit's entry: its context, the signed-in account, sign-in, and the providers of users,
 * contacts and teams.
 */
public class NimUIKit {

    private static Context context;

    private static String account;

    private static final DefaultUserInfoProvider userInfoProvider = new DefaultUserInfoProvider();

    private static final DefaultContactProvider contactProvider = new DefaultContactProvider();

    private static final DefaultTeamProvider teamProvider = new DefaultTeamProvider();

    public static void init(Context context) {
        NimUIKit.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        NimUIKit.account = account;
    }

    /**
     * Signs in; on success the account becomes the UI kit's before the caller hears of it.
     */
    public static AbortableFuture<LoginInfo> login(LoginInfo loginInfo, final RequestCallback<LoginInfo> callback) {
        AbortableFuture<LoginInfo> future = NIMClient.getService(AuthService.class).login(loginInfo);
        future.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo result) {
                setAccount(result.getAccount());
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(int code) {
                callback.onFailed(code);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onException(exception);
            }
        });
        return future;
    }

    public static DefaultUserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static DefaultContactProvider getContactProvider() {
        return contactProvider;
    }

    public static DefaultTeamProvider getTeamProvider() {
        return teamProvider;
    }
}
