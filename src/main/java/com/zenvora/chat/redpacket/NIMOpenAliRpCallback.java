/*
 * After an Alipay red packet is opened, builds an "opened" custom message for the session the
 * packet came from and sends it. The constructor fixes who sent the packet and which session it
 * belongs to. sendMessage adds who opened it, which packet it was, and whether it is now used up.
 */
package com.zenvora.chat.redpacket;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvora.chat.session.extension.AliRedPacketOpenedAttachment;
import com.zenvora.chat.uikit.business.session.module.ModuleProxy;

/**
 * 领取支付宝红包后，在红包所在的会话里发出“领取了红包”的消息
 */
public class NIMOpenAliRpCallback {

    private String sendAccount;
    private String sessionId;
    private SessionTypeEnum sessionType;
    /**
     * Optional; when set, the message goes through this module's sendMessage, and when null it is
     * sent straight through the SDK's MsgService.
     */
    private ModuleProxy proxy;

    public NIMOpenAliRpCallback(String sendAccount, String sessionId, SessionTypeEnum sessionType, ModuleProxy proxy) {
        this.sendAccount = sendAccount;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.proxy = proxy;
    }

    public void sendMessage(String openAccount, String rpId, boolean isGetDone) {
        AliRedPacketOpenedAttachment attachment = AliRedPacketOpenedAttachment.obtain(sendAccount, openAccount, rpId, isGetDone);
        // The message's text form is computed by the attachment from the session type and id, so
        // the same packet can read differently in a P2P and a team session.
        String content = attachment.getDesc(sessionType, sessionId);
        IMMessage message = MessageBuilder.createCustomMessage(sessionId, sessionType, content, attachment);
        if (proxy != null) {
            proxy.sendMessage(message);
        } else {
            // The resend flag is false because this is a newly built message.
            NIMClient.getService(MsgService.class).sendMessage(message, false);
        }
    }
}
