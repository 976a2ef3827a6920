/*
 * Registers an SDK message filter so that "red packet opened" messages are dropped for every
 * account they do not belong to, as decided by belongTo with the cached account; all other
 * messages pass unchanged.
 */
package com.zenvora.chat.redpacket;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.IMMessageFilter;
import com.zenvora.chat.DemoCache;
import com.zenvora.chat.session.extension.AliRedPacketOpenedAttachment;

/**
 * 领取红包的消息只给发红包和领红包的人，其他人收到的这类消息被过滤掉
 */
public class RpOpenedMessageFilter {

    public static void startFilter() {
        NIMClient.getService(MsgService.class).registerIMMessageFilter(new IMMessageFilter() {
            @Override
            public boolean shouldIgnore(IMMessage message) {
                // The cached account is read for each message, so every check uses whoever is
                // signed in at that moment.
                return message.getAttachment() instanceof AliRedPacketOpenedAttachment
                        && !((AliRedPacketOpenedAttachment) message.getAttachment()).belongTo(DemoCache.getAccount());
            }
        });
    }
}
