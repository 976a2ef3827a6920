/*
 * Stand-in for Alipay's payment SDK (a billing service, not rebuilt): every payment answers
 * "cancelled" (resultStatus 6001, unpaid) unless a test's own call sets the next answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class PayTask {

    private static final NextAnswer NEXT = new NextAnswer();

    public PayTask(Activity activity) {
    }

    /** For a test's own call only: the answer of the next payment (e.g. "9000" and its result). */
    public static void answerNextWith(String resultStatus, String result) {
        NEXT.set(resultStatus, result);
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        return NEXT.take();
    }

    /** The answer as the SDK's string: resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo, boolean showLoading) {
        Map<String, String> m = NEXT.take();
        return "resultStatus={" + m.get("resultStatus") + "};memo={" + m.get("memo") + "};result={"
                + m.get("result") + "}";
    }
}
