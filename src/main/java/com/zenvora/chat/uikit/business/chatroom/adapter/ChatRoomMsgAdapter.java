/*
 * Holds a chat room's message list for the base multi-item adapter, and keeps the Container that
 * gives its items the screen's activity, account, session type and send proxy.
 */
package com.zenvora.chat.uikit.business.chatroom.adapter;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvora.chat.uikit.business.session.module.Container;
import com.zenvora.chat.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

import java.util.List;

/**
 * The messages of a chat room.
 */
public class ChatRoomMsgAdapter extends BaseMultiItemFetchLoadAdapter {

    private final Container container;

    public ChatRoomMsgAdapter(List<IMMessage> data, Container container) {
        super(data);
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }
}
