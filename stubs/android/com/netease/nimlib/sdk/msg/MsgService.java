/*
 * Stand-in for the messaging SDK's (NIM) MsgService. A sent message is checked as the server would
 * (a P2P target must exist; in a team the sender must be a member: 802 otherwise), gets its status,
 * and is told to the status observers; the server keeps a copy whose custom attachment went through
 * its JSON and the app's parser, which is what the session shows from then on, on both sides.
 * A received message that the registered filter ignores is not shown to the receiver.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.Answer;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.IMMessageFilter;

import java.util.ArrayList;
import java.util.List;

public class MsgService {
    private static IMMessageFilter filter;

    public void registerIMMessageFilter(IMMessageFilter f) {
        filter = f;
    }

    /** Whether the signed-in user's filter drops this message it received. */
    public static boolean ignored(IMMessage m) {
        return filter != null && !NIMClient.getAccount().equals(m.getFromAccount()) && filter.shouldIgnore(m);
    }

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        NIMClient.setParser(parser);
    }

    public InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend) {
        String me = NIMClient.getAccount();
        int code = 200;
        if (me == null) {
            code = 408;
        } else if (msg.getSessionType() == SessionTypeEnum.P2P && NIMClient.getUser(msg.getToAccount()) == null) {
            code = 404;
        } else if (msg.getSessionType() == SessionTypeEnum.Team) {
            if (NIMClient.getTeam(msg.getToAccount()) == null) {
                code = 803;
            } else if (NIMClient.getMember(msg.getToAccount(), me) == null) {
                code = 802;
            }
        }
        msg.setStatus(code == 200 ? MsgStatusEnum.success : MsgStatusEnum.fail);
        if (code == 200) {
            MsgAttachment a = msg.getAttachment();
            if (msg.getMsgType() == MsgTypeEnum.custom && a != null && NIMClient.getParser() != null) {
                a = NIMClient.getParser().parse(a.toJson(false));
            }
            NIMClient.getMessages().add(msg.copy(a));
        }
        NIMClient.notify(IMMessage.class, msg);
        return new Answer<>(code, null);
    }

    /** A message of the session, oldest first, as the signed-in user sees it. */
    public List<IMMessage> queryMessageListBySession(String sessionId, SessionTypeEnum type) {
        List<IMMessage> list = new ArrayList<>();
        for (IMMessage m : NIMClient.getMessages()) {
            if (m.getSessionType() == type && sessionId.equals(m.getSessionId())
                    && (type != SessionTypeEnum.P2P || NIMClient.getAccount().equals(m.getFromAccount())
                    || NIMClient.getAccount().equals(m.getToAccount())) && !ignored(m)) {
                list.add(m);
            }
        }
        return list;
    }

    public void updateIMMessage(IMMessage msg) {
        for (IMMessage m : NIMClient.getMessages()) {
            if (m.isTheSame(msg)) {
                m.setLocalExtension(msg.getLocalExtension());
            }
        }
    }

    /** The stand-in keeps files where they were sent from: a file still there is transferred. */
    public AbortableFuture<Void> downloadAttachment(IMMessage msg, boolean thumb) {
        boolean ok = msg.getAttachment() instanceof FileAttachment
                && ((FileAttachment) msg.getAttachment()).getPath() != null;
        msg.setAttachStatus(ok ? AttachStatusEnum.transferred : AttachStatusEnum.fail);
        NIMClient.notify(IMMessage.class, msg);
        return new Answer<>(ok ? 200 : 404, null);
    }
}
