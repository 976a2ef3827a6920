/*
 * Stand-in for Alipay's sign-in (auth) SDK (a sign-in service, not rebuilt): every auth answers
 * "cancelled" (resultStatus 6001) unless a test's own call sets the next answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class AuthTask {

    private static final NextAnswer NEXT = new NextAnswer();

    public AuthTask(Activity activity) {
    }

    /**
     * For a test's own call only: the answer of the next auth, e.g. "9000" and
     * "success=true&result_code=200&auth_code=..&alipay_open_id=..&user_id=..".
     */
    public static void answerNextWith(String resultStatus, String result) {
        NEXT.set(resultStatus, result);
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        return NEXT.take();
    }
}
