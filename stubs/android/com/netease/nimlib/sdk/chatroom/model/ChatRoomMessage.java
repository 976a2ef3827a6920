/* Stand-in for the messaging SDK's (NIM) ChatRoomMessage. */
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Class here; the SDK's is an interface.
 */
public class ChatRoomMessage extends IMMessage {
    public ChatRoomMessage(String from, String roomId, MsgTypeEnum type) {
        super(from, roomId, SessionTypeEnum.ChatRoom, type);
    }
}
