/* Stand-in for the messaging SDK's (NIM) MsgServiceObserve. */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MsgServiceObserve {
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        NIMClient.observe(IMMessage.class, observer, register);
    }
}
