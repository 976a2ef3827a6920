/*
 * Callback interface that hands a single String result to onCallback.
 */
package com.zenvora.chat.aliwalletlib.http.callback;

public interface OnBaseStrResultCallback {
    void onCallback(String result);
}
