/*
 * Stand-in for the messaging SDK's (NIM) RedPacketService. The stand-in server has no red-packet
 * service of its own, so it refuses the token (403, no permission).
 */
package com.netease.nimlib.sdk.redpacket;

import com.netease.nimlib.sdk.Answer;
import com.netease.nimlib.sdk.InvocationFuture;

public class RedPacketService {
    public InvocationFuture<String> getRedPacketAuthToken() {
        return new Answer<>(403, null);
    }
}
