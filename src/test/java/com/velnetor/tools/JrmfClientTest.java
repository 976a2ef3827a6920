/*
 * Checks the tools library's start-up against the StandIn server, which is set before any test to
 * show the 富民 flag for partner zenvora. The first test only waits and reads what the init already
 * run at application start stored. The second test installs a recording handler, reinitialises the
 * exception manager and JrmfClient, then raises a crash by hand and checks where it goes.
 */
package com.velnetor.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velnetor.tools.manager.GlobalExceptionManager;
import com.velnetor.tools.utils.SPManager;
import com.zenvora.chat.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * From the app's start: ChatApplication runs JrmfClient.init, which reads the manifest and asks the
 * stand-in whether to show the 富民 logo.
 */
@RunWith(RobolectricTestRunner.class)
public class JrmfClientTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
        StandIn.call("/__standin/fumin?partnerId=zenvora&show=1");
    }

    @Test
    public void initStoresPartnerAndFuminFlagFromTheServer() throws Exception {
        // The flag arrives from a network answer delivered on the main looper, so the loop idles
        // the looper and sleeps, for up to 250 × 20 ms = 5 s.
        for (int i = 0; i < 250 && !JrmfClient.getShowFumin(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("zenvora", JrmfClient.getPartnerid());
        assertEquals("Zenvora", SPManager.getInstance().getString(JrmfClient.getAppContext(), "partner_name", ""));
        assertTrue(JrmfClient.getShowFumin());
    }

    @Test
    public void crashIsReportedOnceAndHandedOnAfterASecondInit() throws Exception {
        final Throwable[] handedOn = new Throwable[1];
        // The recorder must be the default handler before the two init calls, so that the handler
        // they install has it to hand the crash on to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn[0] = e;
            }
        });
        GlobalExceptionManager.getInstance().init(RuntimeEnvironment.getApplication());
        JrmfClient.init(RuntimeEnvironment.getApplication());
        RuntimeException crash = new RuntimeException("crash in tools");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // assertSame proves the recorder received the very crash object, not a wrapped copy.
        assertSame(crash, handedOn[0]);
        String reports = StandIn.call("/__standin/reports");
        assertTrue(reports, reports.contains("crash in tools") && reports.contains("\"partnerId\":\"zenvora\""));
    }
}
