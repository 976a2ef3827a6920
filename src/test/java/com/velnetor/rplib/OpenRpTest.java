/*
 * Drives the red-packet opening flow under Robolectric against StandIn. A sender's group packet is
 * created and paid through HttpManager, and other users then open it through JrmfRpClient. Each
 * GrabRpBean that the library reports is appended to the results list in call order, so the
 * assertions read it by position. sendGroupPacket has to return first, because every later open
 * needs its envelope id. Balances are checked by reading the account JSON through Users.
 */
package com.velnetor.rplib;

import static com.zenvora.chat.login.Steps.waitFor;
import static com.zenvora.chat.login.Steps.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.velnetor.rplib.bean.GrabRpBean;
import com.velnetor.rplib.http.HttpManager;
import com.velnetor.rplib.http.model.BaseModel;
import com.velnetor.rplib.http.model.PayModel;
import com.velnetor.rplib.http.model.RedEnvelopeInfo;
import com.velnetor.rplib.ui.MyRpActivity;
import com.velnetor.rplib.ui.OpenRpActivity;
import com.velnetor.rplib.ui.RpDetailActivity;
import com.velnetor.rplib.utils.callback.GrabRpCallBack;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.zenvora.chat.Screen;
import com.zenvora.chat.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Issue 5: open (grab) a red packet, its detail, my red packets, the user's name. */
@RunWith(RobolectricTestRunner.class)
public class OpenRpTest {

    /**
     * JUnit builds a new test instance for each test method, so this list starts empty in every
     * test; unknownPacketGoesToTheListener relies on that.
     */
    private final List<GrabRpBean> results = new ArrayList<>();
    private final GrabRpCallBack callBack = new GrabRpCallBack() {
        @Override
        public void grabRpResult(GrabRpBean bean) {
            results.add(bean);
        }
    };

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    /** A paid group packet of 10.00 in two lucky shares, sent by the sender through HttpManager. */
    private static String sendGroupPacket(final Activity chat, final String sender) throws Exception {
        // Slot 0 gets the envelope id once the send succeeds, and slot 1 gets the pay respstat.
        // The pay call is started only from inside the send's onSuccess, so waiting for slot 1
        // also covers slot 0.
        final String[] id = new String[2];
        HttpManager.sendGroupEnvelope(chat, sender, "t", "2", "10", "大吉大利", 1, "红包", "team", new OkHttpModelCallBack<RedEnvelopeInfo>() {
            @Override
            public void onSuccess(RedEnvelopeInfo info) {
                id[0] = info.envelopeId;
                HttpManager.payEnvelope(chat, sender, "t", 0, info.envelopeId, null, "123456", null, new OkHttpModelCallBack<PayModel>() {
                    @Override
                    public void onSuccess(PayModel model) {
                        id[1] = model.respstat;
                    }

                    // A failure records nothing, so slot 1 stays null and the packet is never
                    // reported paid.
                    @Override
                    public void onFail(String msg) {
                    }
                });
            }

            @Override
            public void onFail(String msg) {
            }
        });
        waitFor("the packet paid", () -> id[1] != null);
        // payEnvelope must report respstat "0000" before the envelope id is handed to the caller.
        assertEquals("0000", id[1]);
        return id[0];
    }

    /**
     * Only starts the open flow and waits for the open screen; callers decide whether to tap the
     * open button.
     */
    private OpenRpActivity grab(Activity chat, String uid, String envelopeId) throws Exception {
        JrmfRpClient.openGroupRp(chat, uid, "t", "", "", envelopeId, callBack);
        return waitForScreen(OpenRpActivity.class);
    }

    @Test
    public void groupPacketIsSharedByTwoGrabsThenShowsEmpty() throws Exception {
        // Turns StandIn's paid flag on, so the sender's payment is reported as done.
        StandIn.call("/__standin/paid?value=true");
        // The argument reads as a starting balance in fen, as the balance asserts show: after a
        // 10.00 packet expires, the sender's 10000 is back where it started.
        String sender = Users.user(10000), first = Users.user(0), second = Users.user(0), late = Users.user(0);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        final BaseModel[] renamed = new BaseModel[1];
        // The first grabber is renamed before grabbing, so the detail list can show that name next
        // to the share.
        JrmfRpClient.updateUserInfo(first, "t", "小红", "", new OkHttpModelCallBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel model) {
                renamed[0] = model;
            }

            @Override
            public void onFail(String msg) {
            }
        });
        waitFor("the name updated", () -> renamed[0] != null);
        String envelopeId = sendGroupPacket(chat, sender);

        OpenRpActivity open = grab(chat, first, envelopeId);
        open.findViewById(R.id.iv_open_rp).performClick();
        RpDetailActivity detail = waitForScreen(RpDetailActivity.class);
        // Index 0 holds the first grab: a real grab, with 1 of the 2 shares left.
        GrabRpBean firstGrab = results.get(0);
        assertTrue(firstGrab.isHadGrabRp());
        assertEquals(1, firstGrab.getHasLeft());
        // The detail must show the new name, the "1/2 taken of 10.00" line and this share's own
        // amount.
        waitFor("the detail list", () -> Screen.text(detail).contains("小红") && Screen.text(detail).contains("已领取1/2个，共10.00元")
                && Screen.text(detail).contains(firstGrab.getGrabMoney() + "元"));

        JrmfRpClient.openGroupRp(chat, first, "t", "", "", envelopeId, callBack); // a second look: straight to the detail
        waitForScreen(RpDetailActivity.class);
        // Index 1 holds the repeat open: no new grab, and the envelope status is 1.
        assertFalse(results.get(1).isHadGrabRp());
        assertEquals(1, results.get(1).getEnvelopeStatus());

        OpenRpActivity last = grab(chat, second, envelopeId);
        last.findViewById(R.id.iv_open_rp).performClick();
        waitForScreen(RpDetailActivity.class);
        assertEquals(0, results.get(2).getHasLeft());
        // Shares arrive as yuan strings. Rounding to fen absorbs float error, for example 3.47 ×
        // 100 = 346.99999… becomes 347, and the two shares must add up to exactly 1000 fen.
        long firstFen = Math.round(Double.parseDouble(firstGrab.getGrabMoney()) * 100);
        long secondFen = Math.round(Double.parseDouble(results.get(2).getGrabMoney()) * 100);
        assertEquals(1000, firstFen + secondFen);
        // The trailing comma pins the whole number, so a share of 347 cannot match a balance of
        // 3470.
        assertTrue(Users.account(second).contains("\"balance\":" + secondFen + ","));

        // The packet is already empty, so the open screen shows the "all handed out" text and
        // hides the open button; nothing is tapped.
        OpenRpActivity empty = grab(chat, late, envelopeId);
        assertTrue(Screen.text(empty), Screen.text(empty).contains("手慢了，红包派完了"));
        assertFalse(empty.findViewById(R.id.iv_open_rp).isShown());

        MyRpActivity.start(chat, first, "t");
        MyRpActivity mine = waitForScreen(MyRpActivity.class);
        waitFor("received history", () -> Screen.text(mine).contains("共收到1个红包") && Screen.text(mine).contains(firstGrab.getGrabMoney() + "元"));
        // The sender's screen is built from a controller with userId and thirdToken extras, so
        // that the same controller can recreate it further down.
        ActivityController<MyRpActivity> sentScreen = Robolectric.buildActivity(MyRpActivity.class,
                new Intent().putExtra("userId", sender).putExtra("thirdToken", "t")).setup();
        MyRpActivity sent = sentScreen.get();
        // ll_out switches to the sent tab, which must list one packet with both shares taken and
        // the lucky-packet label on a line of its own.
        sent.findViewById(R.id.ll_out).performClick();
        waitFor("sent history", () -> Screen.text(sent).contains("共发出1个红包") && Screen.text(sent).contains("已领取2/2")
                && Screen.text(sent).contains("\n拼手气红包\n"));
        // the screen is made again (the device turned): one tab shows, the received one
        MyRpActivity turned = sentScreen.recreate().get();
        waitFor("received history", () -> Screen.text(turned).contains("共收到0个红包"));
        assertFalse(Screen.text(turned), Screen.text(turned).contains("共发出"));
        // Counts occurrences by splitting: "a共收到b" splits into 2 parts, so exactly one received
        // header is on screen.
        assertEquals(1, Screen.text(turned).split("共收到").length - 1);
    }

    @Test
    public void unknownPacketGoesToTheListener() throws Exception {
        Users.user(0);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] entered = new String[1];
        // The last argument is a listener given respstat and respmsg; the test keeps only the
        // message.
        JrmfRpClient.openSingleRp(chat, "nobody", "t", "", "", "rp-none", callBack, (respstat, respmsg) -> entered[0] = respmsg);
        waitFor("the listener", () -> entered[0] != null);
        assertEquals("红包不存在", entered[0]);
        // For a missing packet, only the listener is told; the grab callback never fires.
        assertTrue(results.isEmpty());
    }

    @Test
    public void expiredPacketShowsItsStateAndTheRestGoesBack() throws Exception {
        StandIn.call("/__standin/paid?value=true");
        String sender = Users.user(10000), late = Users.user(0);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        String envelopeId = sendGroupPacket(chat, sender);
        // Expires the envelope on StandIn before anyone has opened it.
        StandIn.call("/__standin/rp/expire?envelopeId=" + envelopeId);
        OpenRpActivity open = grab(chat, late, envelopeId);
        assertTrue(Screen.text(open), Screen.text(open).contains("该红包已过期"));
        assertFalse(open.findViewById(R.id.iv_open_rp).isShown());
        // 10000 − 1000 paid + 1000 returned = 10000, so the whole unclaimed 10.00 went back to the
        // sender.
        assertTrue(Users.account(sender).contains("\"balance\":10000,"));
    }
}
