/* Stand-in for the messaging SDK's (NIM) AttachStatusEnum. */
package com.netease.nimlib.sdk.msg.constant;

public enum AttachStatusEnum {
    def, transferring, transferred, fail
}
