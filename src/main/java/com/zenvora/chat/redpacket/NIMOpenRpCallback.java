package com.zenvora.chat.redpacket;

/**
 * 领取红包（红包服务）后要做的事：openAccount 领取了 rpId，isGetDone 表示红包已被领完
 */
public interface NIMOpenRpCallback {
    /**
     * Same parameters as NIMOpenAliRpCallback.sendMessage.
     */
    void sendMessage(String openAccount, String rpId, boolean isGetDone);
}
