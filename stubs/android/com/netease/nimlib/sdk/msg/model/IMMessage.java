/*
 * Stand-in for the messaging SDK's (NIM) IMMessage. Direction and, in a P2P session, the session
 * id are seen from the signed-in user, since both sides live in this one process.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

/**
 * A concrete class standing in for the SDK's IMMessage interface. Direction and P2P session id are
 * not stored; they are worked out from whoever is signed in when they are read. For example, a P2P
 * message from a to b gives session a and direction In while b is signed in. Once a is signed in
 * instead, the same object gives session b and direction Out.
 */
public class IMMessage implements Serializable {
    private String uuid = UUID.randomUUID().toString();
    private final String from;
    private final String to;
    private final SessionTypeEnum sessionType;
    private final MsgTypeEnum msgType;
    private String content;
    private String pushContent;
    private MsgAttachment attachment;
    private MsgStatusEnum status = MsgStatusEnum.sending;
    private AttachStatusEnum attachStatus = AttachStatusEnum.def;
    private Map<String, Object> localExtension;
    private CustomMessageConfig config;
    private long time = System.currentTimeMillis();

    public IMMessage(String from, String to, SessionTypeEnum sessionType, MsgTypeEnum msgType) {
        this.from = from;
        this.to = to;
        this.sessionType = sessionType;
        this.msgType = msgType;
    }

    /** The server's copy: the same message, its attachment as the receiver parses it. */
    public IMMessage copy(MsgAttachment parsed) {
        IMMessage m = new IMMessage(from, to, sessionType, msgType);
        m.uuid = uuid;
        m.content = content;
        m.pushContent = pushContent;
        m.attachment = parsed;
        m.status = status;
        m.attachStatus = attachStatus;
        m.config = config;
        m.time = time;
        return m;
    }

    public String getUuid() {
        return uuid;
    }

    public String getFromAccount() {
        return from;
    }

    public String getToAccount() {
        return to;
    }

    public String getSessionId() {
        if (sessionType == SessionTypeEnum.P2P && to != null && to.equals(NIMClient.getAccount())) {
            return from;
        }
        return to;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public MsgDirectionEnum getDirect() {
        return from != null && from.equals(NIMClient.getAccount()) ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public void setAttachment(MsgAttachment attachment) {
        this.attachment = attachment;
    }

    public MsgStatusEnum getStatus() {
        return status;
    }

    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    public void setAttachStatus(AttachStatusEnum attachStatus) {
        this.attachStatus = attachStatus;
    }

    public Map<String, Object> getLocalExtension() {
        return localExtension;
    }

    public void setLocalExtension(Map<String, Object> localExtension) {
        this.localExtension = localExtension;
    }

    public CustomMessageConfig getConfig() {
        return config;
    }

    public void setConfig(CustomMessageConfig config) {
        this.config = config;
    }

    public long getTime() {
        return time;
    }

    public boolean isTheSame(IMMessage other) {
        return other != null && uuid.equals(other.uuid);
    }
}
