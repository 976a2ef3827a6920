/*
 * Drives OkHttpWork.post through a helper that records which callback ran and with what message,
 * pumping the main looper until one arrives. Success, a data-level failure, an unknown path and a
 * cancelled call are checked against one account, and a timeout against a socket that never
 * answers. TIMEOUT is a static field, so the timeout test changes it only inside try and restores
 * it in finally.
 */
package com.velnetor.tools.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;

import com.velnetor.tools.R;
import com.velnetor.tools.http.model.FuminShow;
import com.zenvora.chat.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

/** Failing answers reach onFail with a message for the user; a timeout with "timeout"; a cancelled call never calls back. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpWorkTest {

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    /** Posts and waits for the callback on the main thread; returns onFail's message, null on success. */
    private static String post(Context ctx, String url, Map<String, Object> params, boolean cancel) throws Exception {
        // Slot 0 says which callback ran ("success" or "fail"); slot 1 holds onFail's message, so
        // it stays null on success.
        final String[] result = new String[2];
        // Runs any leftover main-looper tasks first, so a callback from an earlier post cannot be
        // taken for this one.
        ShadowLooper.idleMainLooper();
        OkHttpWork.getInstance().post(ctx, url, params, new OkHttpModelCallBack<FuminShow>() {
            @Override
            public void onSuccess(FuminShow model) {
                result[0] = "success";
            }

            @Override
            public void onFail(String msg) {
                result[0] = "fail";
                result[1] = msg;
            }
        });
        if (cancel) {
            // cancels once the answer is in and its callback waits on the main thread
            for (int i = 0; i < 300 && ShadowLooper.shadowMainLooper().isIdle(); i++) {
                Thread.sleep(20);
            }
            // Cancelling by the context the call was posted with drops the callback already queued
            // on the main thread; the activity test expects "no callback" as a result.
            OkHttpWork.getInstance().cancel(ctx);
        }
        // Up to 300 × 20 ms = 6 s. Each turn idles the main looper, because both callbacks run
        // there.
        for (int i = 0; i < 300 && result[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Success gives null, since slot 1 is untouched. No callback gives "no callback", which no
        // onFail message is expected to equal.
        return result[0] == null ? "no callback" : result[1];
    }

    @Test
    public void emptyOrFailingAnswersReachOnFail() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Map<String, Object> params = new HashMap<>();
        params.put("partnerId", "zenvora");
        // A path without a scheme is sent and answered with success. A null context is accepted
        // when nothing needs cancelling.
        assertNull(post(null, "api/v1/wallet/isShowFuMin.shtml", params, false));
        params.put("key", "nobody");
        // The server answers the code endpoint for an unknown key, but the answer is not a usable
        // model, so the user sees jrmf_http_data_fail.
        assertEquals(app.getString(R.string.jrmf_http_data_fail), post(null, "https://partner-api.example/__standin/code", params, false));
        // An unknown path gives jrmf_request_exception rather than the data-failure message.
        assertEquals(app.getString(R.string.jrmf_request_exception), post(null, "api/v1/none.shtml", params, false));
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals("no callback", post(activity, "api/v1/wallet/isShowFuMin.shtml", params, true));
    }

    @Test
    public void timeoutGivesTimeout() throws Exception {
        int timeout = OkHttpWork.TIMEOUT;
        OkHttpWork.TIMEOUT = 500;
        // Port 0 picks a free port. The socket never accepts or replies, so the read runs into the
        // 500 ms timeout.
        try (ServerSocket silent = new ServerSocket(0)) {
            assertEquals("timeout", post(null, "http://127.0.0.1:" + silent.getLocalPort() + "/", null, false));
        } finally {
            OkHttpWork.TIMEOUT = timeout;
        }
    }
}
