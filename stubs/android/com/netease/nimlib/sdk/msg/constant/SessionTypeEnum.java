/* Stand-in for the messaging SDK's (NIM) SessionTypeEnum. */
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P, Team, ChatRoom
}
