/*
 * Text bubble for custom messages. It shows a DefaultCustomAttachment's content, or a fixed prompt
 * asking the user to update for any other attachment.
 */
package com.zenvora.chat.session.viewholder;

import com.zenvora.chat.session.extension.DefaultCustomAttachment;
import com.zenvora.chat.uikit.business.session.viewholder.MsgViewHolderText;
import com.zenvora.chat.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderDefCustom extends MsgViewHolderText {

    public MsgViewHolderDefCustom(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected String getDisplayText() {

        String displayText;
        // Any other attachment type, including null, gets the update prompt, because instanceof is
        // false for null.
        if (message.getAttachment() instanceof DefaultCustomAttachment) {
            DefaultCustomAttachment attachment = (DefaultCustomAttachment) message.getAttachment();
            displayText = attachment.getContent();
        } else {
            displayText = "[收到未知类型消息，请更新版本]";
        }

        return displayText;
    }
}
