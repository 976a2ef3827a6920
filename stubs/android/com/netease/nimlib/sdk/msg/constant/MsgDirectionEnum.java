/* Stand-in for the messaging SDK's (NIM) MsgDirectionEnum. */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out, In
}
