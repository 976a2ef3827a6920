/*
 * Callback interface that hands a single int result to onCallback.
 */
package com.zenvora.chat.aliwalletlib.http.callback;

public interface OnBaseIntResultCallback {
    void onCallback(int num);
}
