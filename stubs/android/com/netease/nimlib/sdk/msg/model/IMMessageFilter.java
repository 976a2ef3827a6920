/* Stand-in for the messaging SDK's (NIM) IMMessageFilter: which received messages are dropped. */
package com.netease.nimlib.sdk.msg.model;

public interface IMMessageFilter {
    /** True: the received message is neither kept nor told to the observers. */
    boolean shouldIgnore(IMMessage message);
}
