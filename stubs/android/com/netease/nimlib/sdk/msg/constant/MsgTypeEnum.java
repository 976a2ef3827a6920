/* Stand-in for the messaging SDK's (NIM) MsgTypeEnum. */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    /**
     * Three types only; the SDK also has audio, video, file, location and other message types.
     */
    text, image, custom
}
