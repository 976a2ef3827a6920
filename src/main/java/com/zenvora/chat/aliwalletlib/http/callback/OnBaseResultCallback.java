/*
 * Callback that receives a BaseResult; cancelAuthenAlipay passes null here when its request fails.
 */
package com.zenvora.chat.aliwalletlib.http.callback;

import com.zenvora.chat.aliwalletlib.beans.BaseResult;

public interface OnBaseResultCallback {
    void onCallback(BaseResult result);
}
