/* Stand-in for the messaging SDK's (NIM) MsgStatusEnum. */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    /**
     * Three states only; the SDK's MsgStatusEnum also has draft, read and unread.
     */
    sending, success, fail
}
