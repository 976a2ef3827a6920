package com.velnetor.rplib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velnetor.tools.utils.DesUtil;
import com.zenvora.chat.StandIn;


import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the main looper until a screen has what a test waits for (a stand-in server answer). */
final class Wait {

    private Wait() {
    }

    static void until(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.call()) return;
            Thread.sleep(25);
        }
        assertTrue("waited for " + what, done.call());
    }

    /** A fresh user with a balance and a pay password "123456". */
    static String user(long fen) throws Exception {
        String uid = "u" + System.nanoTime();
        StandIn.call("/__standin/rp/balance?uid=" + uid + "&fen=" + fen + "&password="
                + URLEncoder.encode(DesUtil.encrypt("123456", "DES_KEY_PLACEHOLDER"), "UTF-8"));
        return uid;
    }

    static String account(String uid) throws Exception {
        return StandIn.call("/__standin/account?uid=" + uid);
    }
}
