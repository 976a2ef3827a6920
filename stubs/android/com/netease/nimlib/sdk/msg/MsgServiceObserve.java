/* Stand-in for the messaging SDK's (NIM) MsgServiceObserve. */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class MsgServiceObserve {
    /** Messages sent to the signed-in user (see NIMClient: they arrive when it signs in). */
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        NIMClient.observe(MsgServiceObserve.class, observer, register);
    }

    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        NIMClient.observe(IMMessage.class, observer, register);
    }
}
