package com.zenvora.chat.beans;

/**
 * The app server's reply: errno "0" is success.
 */
public class BaseResponse {

    /**
     * Text, and null when missing, so test success as "0".equals(errno).
     */
    private String errno;

    public String getErrno() {
        return errno;
    }
}
