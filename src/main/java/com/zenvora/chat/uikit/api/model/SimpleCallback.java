package com.zenvora.chat.uikit.api.model;

/**
 * The outcome of an asynchronous UI kit call: whether it succeeded, its result and the SDK's code.
 */
public interface SimpleCallback<T> {
    /**
     * callers read code when success is false to tell failures apart.
     */
    void onResult(boolean success, T result, int code);
}
