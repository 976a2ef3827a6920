/* Stand-in for the messaging SDK's (NIM) AbortableFuture. */
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
    boolean abort();
}
