/*
 * Part of the in-process stand-in for the messaging SDK (NIM): the answer of a call, given to its
 * callback on the main thread (as the SDK does) once a callback is set.
 */
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

public class Answer<T> implements AbortableFuture<T> {
    private final int code;
    private final T result;
    private boolean aborted;

    public Answer(int code, T result) {
        this.code = code;
        this.result = result;
    }

    @Override
    public void setCallback(final RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (aborted) {
                    return;
                }
                // onException is never called here; every code but 200 goes to onFailed.
                if (code == 200) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(code);
                }
            }
        });
    }

    @Override
    public boolean abort() {
        aborted = true;
        return true;
    }
}
