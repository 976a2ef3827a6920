/* Stand-in for the messaging SDK's (NIM) StatusCode: the online status of the signed-in user. */
package com.netease.nimlib.sdk;

public enum StatusCode {
    /**
     * Only three states here; the SDK's StatusCode also has others, such as NET_BROKEN and
     * KICKOUT.
     */
    UNLOGIN, LOGINING, LOGINED
}
