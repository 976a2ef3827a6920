/*
 * Stand-in for Alipay's payment SDK (a billing service, not rebuilt): every payment answers
 * "cancelled" (resultStatus 6001, unpaid) unless a test's own call sets the next answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String nextStatus;
    private static String nextResult;

    public PayTask(Activity activity) {
    }

    /** For a test's own call only: the answer of the next payment (e.g. "9000" and its result). */
    public static synchronized void answerNextWith(String resultStatus, String result) {
        nextStatus = resultStatus;
        nextResult = result;
    }

    private static synchronized Map<String, String> take() {
        Map<String, String> m = new HashMap<>();
        m.put("resultStatus", nextStatus == null ? "6001" : nextStatus);
        m.put("result", nextResult == null ? "" : nextResult);
        m.put("memo", nextStatus == null ? "用户取消" : "");
        nextStatus = null;
        nextResult = null;
        return m;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        return take();
    }

    /** The answer as the SDK's string: resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo, boolean showLoading) {
        Map<String, String> m = take();
        return "resultStatus={" + m.get("resultStatus") + "};memo={" + m.get("memo") + "};result={"
                + m.get("result") + "}";
    }
}
