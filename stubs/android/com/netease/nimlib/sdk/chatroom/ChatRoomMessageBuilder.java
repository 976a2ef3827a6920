/* Stand-in for the messaging SDK's (NIM) ChatRoomMessageBuilder. */
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

/**
 * Builds custom chat-room messages from the signed-in account.
 */
public class ChatRoomMessageBuilder {
    public static ChatRoomMessage createChatRoomCustomMessage(String roomId, MsgAttachment attachment) {
        ChatRoomMessage m = new ChatRoomMessage(NIMClient.getAccount(), roomId, MsgTypeEnum.custom);
        m.setAttachment(attachment);
        return m;
    }
}
