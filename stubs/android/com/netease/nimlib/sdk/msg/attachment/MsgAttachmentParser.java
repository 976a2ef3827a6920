/* Stand-in for the messaging SDK's (NIM) MsgAttachmentParser: the app's parser of custom attachments. */
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachmentParser extends Serializable {
    MsgAttachment parse(String attach);
}
