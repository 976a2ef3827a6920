package com.zenvora.chat.aliwalletlib.beans;

/**
 * The server's common reply: errno "0" is success, "-1" comes with errmsg for the user.
 */
public class BaseResult {
    /**
     * errno is text, so test it as "0".equals(errno).
     */
    private String errno;
    private String errmsg;

    public String getErrno() {
        return errno;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
