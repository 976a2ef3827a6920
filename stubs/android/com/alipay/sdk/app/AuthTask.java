/*
 * Stand-in for Alipay's sign-in (auth) SDK (a sign-in service, not rebuilt): every auth answers
 * "cancelled" (resultStatus 6001) unless a test's own call sets the next answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    private static String nextStatus;
    private static String nextResult;

    public AuthTask(Activity activity) {
    }

    /**
     * For a test's own call only: the answer of the next auth, e.g. "9000" and
     * "success=true&result_code=200&auth_code=..&alipay_open_id=..&user_id=..".
     */
    public static synchronized void answerNextWith(String resultStatus, String result) {
        nextStatus = resultStatus;
        nextResult = result;
    }

    public synchronized Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> m = new HashMap<>();
        synchronized (AuthTask.class) {
            m.put("resultStatus", nextStatus == null ? "6001" : nextStatus);
            m.put("result", nextResult == null ? "" : nextResult);
            m.put("memo", nextStatus == null ? "用户取消" : "");
            nextStatus = null;
            nextResult = null;
        }
        return m;
    }
}
