/* Stand-in for the messaging SDK's (NIM) AuthServiceObserver. */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

/**
 * Registers online-status observers in NIMClient's shared list.
 */
public class AuthServiceObserver {
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        NIMClient.observe(StatusCode.class, observer, register);
    }
}
