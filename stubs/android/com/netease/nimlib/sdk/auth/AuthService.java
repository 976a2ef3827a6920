/* Stand-in for the messaging SDK's (NIM) AuthService: sign-in as NIMClient's header says. */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.Answer;
import com.netease.nimlib.sdk.NIMClient;

public class AuthService {
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        return new Answer<>(NIMClient.signIn(info), info);
    }

    public void logout() {
        NIMClient.signOut();
    }
}
