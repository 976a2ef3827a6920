/* Stand-in for the messaging SDK's (NIM) MsgAttachment: what a message carries besides text. */
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {
    String toJson(boolean send);
}
