/*
 * Part of the stand-ins for Alipay's SDK (PayTask, AuthTask): the next answer a test's own call
 * set, taken once; without one the answer is "cancelled" (resultStatus 6001).
 */
package com.alipay.sdk.app;

import java.util.HashMap;
import java.util.Map;

final class NextAnswer {

    private String status;
    private String result;

    synchronized void set(String resultStatus, String result) {
        this.status = resultStatus;
        this.result = result;
    }

    synchronized Map<String, String> take() {
        Map<String, String> m = new HashMap<>();
        m.put("resultStatus", status == null ? "6001" : status);
        m.put("result", result == null ? "" : result);
        m.put("memo", status == null ? "用户取消" : "");
        status = null;
        result = null;
        return m;
    }
}
