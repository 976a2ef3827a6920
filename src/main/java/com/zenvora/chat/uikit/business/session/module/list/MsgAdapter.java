/*
 * Backs a P2P or team session's message list with the list it is given, and keeps the Container
 * through which message items reach the screen's activity, session and send proxy.
 */
package com.zenvora.chat.uikit.business.session.module.list;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvora.chat.uikit.business.session.module.Container;
import com.zenvora.chat.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

import java.util.List;

/**
 * The messages of a P2P or team session.
 */
public class MsgAdapter extends BaseMultiItemFetchLoadAdapter {

    private final Container container;

    public MsgAdapter(List<IMMessage> data, Container container) {
        super(data);
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }
}
