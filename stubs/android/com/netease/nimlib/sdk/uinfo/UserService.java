/* Stand-in for the messaging SDK's (NIM) UserService: the users NIMClient keeps. */
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.Answer;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserService {
    public NimUserInfo getUserInfo(String account) {
        return NIMClient.getUser(account);
    }

    public List<NimUserInfo> getUserInfoList(List<String> accounts) {
        List<NimUserInfo> list = new ArrayList<>();
        for (String a : accounts) {
            NimUserInfo u = NIMClient.getUser(a);
            if (u != null) {
                list.add(u);
            }
        }
        return list;
    }

    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        // Answers at once with code 200 from users already kept; the SDK asks the server.
        return new Answer<>(200, getUserInfoList(accounts));
    }
}
