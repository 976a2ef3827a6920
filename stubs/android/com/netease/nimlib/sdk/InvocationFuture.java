/* Stand-in for the messaging SDK's (NIM) InvocationFuture: where a call's answer goes. */
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
