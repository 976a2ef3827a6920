package com.zenvora.chat.uikit.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * What the parts of a session screen may ask of it.
 */
public interface ModuleProxy {
    /** Sends the message in this session; false when it may not be sent. */
    boolean sendMessage(IMMessage msg);
}
