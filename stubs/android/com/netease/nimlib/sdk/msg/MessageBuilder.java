/* Stand-in for the messaging SDK's (NIM) MessageBuilder: messages from the signed-in user. */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * Builds messages whose sender is the signed-in account, or null when nobody is signed in.
 */
public class MessageBuilder {
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum type, String text) {
        IMMessage m = new IMMessage(NIMClient.getAccount(), sessionId, type, MsgTypeEnum.text);
        m.setContent(text);
        return m;
    }

    /** Null when there is no such file. */
    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum type, File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        IMMessage m = new IMMessage(NIMClient.getAccount(), sessionId, type, MsgTypeEnum.image);
        ImageAttachment a = new ImageAttachment();
        a.setPath(file.getPath());
        m.setAttachment(a);
        m.setContent("[图片]");
        return m;
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum type, MsgAttachment attachment) {
        return createCustomMessage(sessionId, type, null, attachment, null);
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum type, String content, MsgAttachment attachment) {
        return createCustomMessage(sessionId, type, content, attachment, null);
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum type, String content, MsgAttachment attachment, CustomMessageConfig config) {
        IMMessage m = new IMMessage(NIMClient.getAccount(), sessionId, type, MsgTypeEnum.custom);
        m.setContent(content);
        m.setAttachment(attachment);
        m.setConfig(config);
        return m;
    }
}
