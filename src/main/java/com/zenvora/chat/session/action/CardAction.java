/*
 * Input-panel action that sends a business-card custom message as soon as it is clicked. The card
 * has a fixed nickname, and the message text is 名片： followed by that nickname.
 */
package com.zenvora.chat.session.action;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvora.chat.R;
import com.zenvora.chat.session.extension.CardAttachment;
import com.zenvora.chat.uikit.business.session.actions.BaseAction;

/**
 * 发送名片
 */
public class CardAction extends BaseAction {

    public CardAction() {
        super(R.drawable.message_plus_tip_selector, R.string.input_panel_tip);
    }

    @Override
    public void onClick() {
        CardAttachment cardAttachment = new CardAttachment();
        // Fixed nickname; no contact is picked.
        cardAttachment.setNick("示例用户");
        IMMessage message = MessageBuilder.createCustomMessage(
                getAccount(),
                getSessionType(),
               "名片：" + cardAttachment.getNick(),
                cardAttachment);
        sendMessage(message);
    }
}
