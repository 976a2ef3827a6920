/*
 * Stand-in for the messaging SDK's (NIM) FriendService: the stand-in server keeps no friend
 * requests, so every other user is the signed-in user's friend.
 */
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.NIMClient;

import java.util.ArrayList;
import java.util.List;

public class FriendService {
    public List<String> getFriendAccounts() {
        List<String> list = new ArrayList<>(NIMClient.getUserAccounts());
        list.remove(NIMClient.getAccount());
        return list;
    }
}
