/*
 * Provides user profiles in two ways. getUserInfo answers at once with what the SDK already holds.
 * getUserInfoAsync fetches one account from the server and reports through SimpleCallback.
 */
package com.zenvora.chat.uikit.impl.provider;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zenvora.chat.uikit.api.model.SimpleCallback;

import java.util.Collections;
import java.util.List;

/**
 * Users' profiles: from the SDK's local cache, or fetched from the server.
 */
public class DefaultUserInfoProvider {

    public NimUserInfo getUserInfo(String account) {
        return NIMClient.getService(UserService.class).getUserInfo(account);
    }

    public void getUserInfoAsync(String account, final SimpleCallback<NimUserInfo> callback) {
        NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(account))
                .setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
                    @Override
                    public void onResult(int code, List<NimUserInfo> result, Throwable exception) {
                        // Only code 200 counts as success. The callback gets the first profile, or
                        // null when the call failed or returned none, plus the raw code in every
                        // case.
                        boolean success = code == 200;
                        callback.onResult(success, success && !result.isEmpty() ? result.get(0) : null, code);
                    }
                });
    }
}
