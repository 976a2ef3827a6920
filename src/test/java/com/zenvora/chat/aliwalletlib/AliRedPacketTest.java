/*
 * Drives the Alipay red packet screens end to end against the server, one named account per
 * scenario. host registers an account and makes it current, and bound passes the authorisation
 * gate. The send screens return an intent that getEnvelopeInfo turns into the packet, and tests
 * compare it with the server's per-account JSON from standIn. Method names fix the run order
 * because AliRedPackageClient keeps the bind state between tests. Each test needs the previous one
 * to leave that state at 0, so the bind test and the object-shape test both end unbound.
 */
package com.zenvora.chat.aliwalletlib;

import static com.zenvora.chat.login.Steps.started;
import static com.zenvora.chat.login.Steps.type;
import static com.zenvora.chat.login.Steps.waitFor;
import static com.zenvora.chat.login.Steps.waitForScreen;
import static com.zenvora.chat.login.Steps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.netease.nimlib.sdk.NIMClient;
import com.zenvora.chat.Screen;
import com.zenvora.chat.StandIn;
import com.zenvora.chat.aliwalletlib.beans.AlipayEnvelopeBean;
import com.zenvora.chat.aliwalletlib.beans.BaseResult;
import com.zenvora.chat.aliwalletlib.beans.CheckAuthendAliData;
import com.zenvora.chat.aliwalletlib.http.callback.OnBaseResultCallback;
import com.zenvora.chat.aliwalletlib.redpackage.AliRedPackageClient;
import com.zenvora.chat.aliwalletlib.redpackage.GrabAliRpBean;
import com.zenvora.chat.aliwalletlib.redpackage.GrabAliRpCallBack;
import com.zenvora.chat.aliwalletlib.redpackage.NS_ENUM;
import com.zenvora.chat.aliwalletlib.ui.activitys.AliAuthActivity;
import com.zenvora.chat.aliwalletlib.ui.activitys.AliRpDetailActivity;
import com.zenvora.chat.aliwalletlib.ui.activitys.AliWalletActivity;
import com.zenvora.chat.aliwalletlib.ui.activitys.OpenAliRpActivity;
import com.zenvora.chat.aliwalletlib.ui.activitys.SendGroupRedPackageActivity;
import com.zenvora.chat.aliwalletlib.ui.activitys.SendSingleRedPackageActivity;
import com.zenvora.chat.aliwalletlib.utils.PreferencesUtil;
import com.zenvora.chat.main.activity.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The Alipay red packet from the app's start: binding, sending (paid or not), grabbing, the detail
 * and the wallet's records, through the stand-in server. The bind test runs first: the bind state
 * is cached process-wide.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AliRedPacketTest {

    /**
     * The authorisation result that AuthTask.answerNextWith pairs with status "9000" whenever a
     * test wants the authorisation to succeed.
     */
    private static final String AUTH_OK = "success=true&result_code=200&alipay_open_id=open1&user_id=2088001";

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    @Before
    public void apart() throws InterruptedException {
        Thread.sleep(850); // buttons drop a tap within 800 ms of the last one, the previous test's too
    }

    /**
     * Makes account the current user: its nickname is "N" + account, which is why the detail
     * screen is expected to show "Nali_b". Tests switch users by calling this again, even when
     * they discard the returned activity.
     */
    private static FragmentActivity host(String account) {
        NIMClient.addUser(account, "N" + account, null);
        PreferencesUtil.saveUserAccount(account);
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * setup takes the activity through create, start and resume, so its views and first requests
     * exist on return.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Polls until the activity has called finish, which these screens do after a successful
     * authorisation, send or grab.
     */
    private static void finished(final Activity a) throws Exception {
        waitFor("the screen to finish", new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /**
     * The server's JSON view of an account, searched by substring, for example for
     * "\"bound\":true" or the order number.
     */
    private static String standIn(String accid) throws Exception {
        return StandIn.call("/__standin/alipay?accid=" + accid);
    }

    /** Passes the gate as the app does: asks the server, and authorises through AuthTask if unbound. */
    private static void bound(String account) throws Exception {
        // A one-element array lets the anonymous callback hand its result out to this method.
        final CheckAuthendAliData[] state = new CheckAuthendAliData[1];
        AliRedPackageClient.checkAuthenAlipay(account, new AliRedPackageClient.OnCheckAuthenAlipayCallback() {
            public void onCallback(CheckAuthendAliData s) {
                state[0] = s;
            }
        });
        waitFor("the Alipay state", new Callable<Boolean>() {
            public Boolean call() {
                return state[0] != null;
            }
        });
        // The client's cached state is read after the check; anything but 1 means unbound. In that
        // case the method authorises once, then calls itself to check again, so it returns only
        // after the server reports the account bound.
        if (AliRedPackageClient.getmAliBindState() != 1) {
            AliAuthActivity auth = open(AliAuthActivity.class, new Intent().putExtra("authen_info", state[0].getData()));
            AuthTask.answerNextWith("9000", AUTH_OK);
            auth.findViewById(R.id.btn_sure_auth).performClick();
            finished(auth);
            bound(account);
        }
    }

    /**
     * Waits for the send screen to finish, requires RESULT_OK, and returns the intent it set as
     * its result.
     */
    private static Intent result(final Activity a) throws Exception {
        finished(a);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    /** Taps "塞钱进红包", past the code's double-tap interval. */
    private static void putIn(Activity a) throws Exception {
        Thread.sleep(850);
        a.findViewById(R.id.btn_putin).performClick();
    }

    @Test
    public void a_bindingAndUnbindingChangeTheStandInsState() throws Exception {
        // Sending while unbound must route through AliAuthActivity, flagged as entered from the
        // red packet page, and not open the send screen.
        FragmentActivity host = host("ali_u1");
        AliRedPackageClient.sendSingleEnvelopeForResult(host, "ali_u2", "ali_u1", "", "", "", 10, 0);
        Intent authIntent = started(AliAuthActivity.class);
        assertTrue(authIntent.getBooleanExtra("is_enter_red_page", false));

        AliAuthActivity auth = open(AliAuthActivity.class, authIntent);
        auth.findViewById(R.id.btn_sure_auth).performClick(); // Alipay answers cancelled: nothing is bound
        // The sleep and looper idle let any reply reach the main thread before the test asserts
        // that the screen stayed open.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(auth.isFinishing());
        assertTrue(standIn("ali_u1").contains("\"bound\":false"));

        // auth data without the server's sign: the chain fails, the dialog closes with a message
        AliAuthActivity broken = open(AliAuthActivity.class, new Intent().putExtra("authen_info", new CheckAuthendAliData.DataBean()));
        broken.findViewById(R.id.btn_sure_auth).performClick();
        waitForToast("授权失败");

        // The same screen is tapped again after the failures; with the success answer queued, it
        // now finishes and the server records the binding.
        AuthTask.answerNextWith("9000", AUTH_OK);
        auth.findViewById(R.id.btn_sure_auth).performClick();
        finished(auth);
        assertTrue(standIn("ali_u1").contains("\"bound\":true"));

        // Opening the wallet from MainActivity's entry is what sets the cached state to 1, checked
        // below.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get(); // its Alipay wallet entry
        main.findViewById(R.id.main_ali_wallet).performClick();
        AliWalletActivity wallet = waitForScreen(AliWalletActivity.class);
        assertEquals(1, AliRedPackageClient.getmAliBindState());

        // Unbinding goes through the more-menu popup, its cancel item, then the confirm dialog's
        // positive button.
        wallet.findViewById(R.id.iv_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_cancel_alipay).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("解绑成功");
        assertTrue(wallet.isFinishing());
        assertTrue(standIn("ali_u1").contains("\"bound\":false"));
        // The cache back at 0 is the state the next test depends on.
        assertEquals(0, AliRedPackageClient.getmAliBindState());
    }

    /** Runs after the bind test, which leaves the cached state at 0; leaves it so again. */
    @Test
    public void aa_boundReplyInTheObjectShapeOpensTheSendScreen() throws Exception {
        FragmentActivity host = host("ali_o");
        // Switches the server to its object-shaped reply for this test only; the finally block
        // switches it back even when an assertion fails, so later tests get the default shape.
        StandIn.call("/__standin/alipay/object?value=true");
        try {
            final CheckAuthendAliData[] state = new CheckAuthendAliData[1];
            AliRedPackageClient.checkAuthenAlipay("ali_o", new AliRedPackageClient.OnCheckAuthenAlipayCallback() {
                public void onCallback(CheckAuthendAliData s) {
                    state[0] = s;
                }
            });
            waitFor("the Alipay state", new Callable<Boolean>() {
                public Boolean call() {
                    return state[0] != null;
                }
            });
            // Authorises directly with the data from the check, since the state starts at 0 after
            // the bind test.
            AliAuthActivity auth = open(AliAuthActivity.class, new Intent().putExtra("authen_info", state[0].getData()));
            AuthTask.answerNextWith("9000", AUTH_OK);
            auth.findViewById(R.id.btn_sure_auth).performClick();
            finished(auth);
            assertTrue(standIn("ali_o").contains("\"bound\":true"));

            // the server now answers {"isAuthend":1}: the send screen opens, not the authorisation
            AliRedPackageClient.sendSingleEnvelopeForResult(host, "ali_b", "ali_o", "", "", "", 10, 0);
            waitForScreen(SendSingleRedPackageActivity.class);
            assertEquals(1, AliRedPackageClient.getmAliBindState());
        } finally {
            StandIn.call("/__standin/alipay/object?value=false");
        }
        // Unbinds through the client without any screen so the cached state returns to 0; the flag
        // is set on any callback, and the assertion afterwards checks the cache itself.
        final boolean[] unbound = new boolean[1];
        AliRedPackageClient.cancelAuthenAlipay("ali_o", new OnBaseResultCallback() {
            public void onCallback(BaseResult result) {
                unbound[0] = true;
            }
        });
        waitFor("the unbinding", new Callable<Boolean>() {
            public Boolean call() {
                return unbound[0];
            }
        });
        assertEquals(0, AliRedPackageClient.getmAliBindState());
    }

    @Test
    public void b_paidSinglePacketIsGrabbedOnceAndShownInDetailAndRecords() throws Exception {
        FragmentActivity host = host("ali_a");
        // bound either finds the account already bound or authorises it, so the send call opens
        // the send screen directly.
        bound("ali_a");
        AliRedPackageClient.sendSingleEnvelopeForResult(host, "ali_b", "ali_a", "", "", "", 10, 0);
        SendSingleRedPackageActivity send = waitForScreen(SendSingleRedPackageActivity.class);
        // "12.5" is expected back as "12.50", so the amount is formatted to two decimals on the
        // way to the packet.
        type(send, R.id.et_amount, "12.5");
        // The server marks the next order as paid, and PayTask answers success, so the screen
        // finishes with RESULT_OK.
        StandIn.call("/__standin/paid?value=true");
        PayTask.answerNextWith("9000", "");
        putIn(send);
        AlipayEnvelopeBean rp = AliRedPackageClient.getEnvelopeInfo(result(send));
        // The envelope id returned to the caller must equal the order number the server recorded
        // for the sender.
        assertTrue(standIn("ali_a"), standIn("ali_a").contains("\"out_order_no\":\"" + rp.getEnvelopesID() + "\""));
        assertEquals("12.50", rp.getEnvelopeAmount());
        assertEquals("1", rp.getEnvelopeNumber());
        assertEquals(1, rp.getEnvelopeType());

        final List<GrabAliRpBean> grabs = new ArrayList<>();
        GrabAliRpCallBack cb = new GrabAliRpCallBack() {
            public void grabRpResult(GrabAliRpBean bean) {
                grabs.add(bean);
            }
        };
        // Grabbing happens as ali_b, the receiver named when sending.
        FragmentActivity bHost = host("ali_b");
        AliRedPackageClient.openSingleRp(bHost, "ali_b", "", "", rp.getEnvelopesID(), "ali_a", cb, 0);
        Intent openIntent = started(OpenAliRpActivity.class);
        OpenAliRpActivity openRp = open(OpenAliRpActivity.class, openIntent);
        openRp.findViewById(R.id.iv_open_rp).performClick();
        finished(openRp);
        // The callback passed to openSingleRp collects every grab result, in order.
        assertTrue(grabs.get(0).isHadGrabRp());
        assertEquals("12.50", grabs.get(0).getGrabMoney());
        final AliRpDetailActivity page = waitForScreen(AliRpDetailActivity.class);
        // The detail must show the single 12.50 packet and the grabber's nickname built by host.
        waitFor("the detail", () -> Screen.text(page).contains("1个红包，共12.50元") && Screen.text(page).contains("Nali_b"));

        // a second grab of the same packet: the code's own message, and the packet reported gone
        host("ali_c");
        // A new screen built from the same intent, now as ali_c, grabs the packet a second time.
        // The same callback receives that result, so grabs reaches two entries.
        OpenAliRpActivity again = open(OpenAliRpActivity.class, openIntent);
        again.findViewById(R.id.iv_open_rp).performClick();
        waitFor("the second grab", new Callable<Boolean>() {
            public Boolean call() {
                return grabs.size() == 2;
            }
        });
        assertTrue(Screen.text(again).contains("手慢了，红包派完了"));
        // The second result reports the packet status as RedPacketStatusNull.
        assertEquals(NS_ENUM.RedPacketStatusNull, grabs.get(1).getEnvelopeStatus());

        // the receiver's and the sender's records
        host("ali_b");
        // Tab 0 is read as the receiver ali_b, tab 1 as the sender ali_a.
        assertTrue(records(0).contains("12.50元"));
        host("ali_a");
        String sent = records(1);
        assertTrue(sent, sent.contains("12.50元") && sent.contains(send.getString(R.string.redpackage_received)));
    }

    /** What the wallet's tab shows; the tab indicator must follow the pager. */
    private static String records(final int tab) throws Exception {
        // Opens the wallet with an empty intent; its records depend on the current user set by
        // host.
        final AliWalletActivity wallet = open(AliWalletActivity.class, new Intent());
        ((ViewPager) wallet.findViewById(R.id.vp)).setCurrentItem(tab);
        // Moving the pager must also move the tab selection, or this fails before any records
        // load.
        assertEquals(tab, ((TabLayout) wallet.findViewById(R.id.tablayout)).getSelectedTabPosition());
        // Passes once any shown list in the pager has at least one row, which means the current
        // tab's records arrived.
        waitFor("the records", new Callable<Boolean>() {
            public Boolean call() {
                for (ListView lv : lists(wallet)) {
                    if (lv.getChildCount() > 0 && lv.isShown()) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Appends the whole screen's text once for each shown list, not only that list's rows.
        StringBuilder sb = new StringBuilder();
        for (ListView lv : lists(wallet)) {
            if (lv.isShown()) {
                sb.append(Screen.text(wallet));
            }
        }
        return sb.toString();
    }

    /**
     * Collects the ListView with id lv from each page the pager has created, skipping pages whose
     * list has no adapter yet.
     */
    private static List<ListView> lists(AliWalletActivity wallet) {
        List<ListView> out = new ArrayList<>();
        ViewPager vp = (ViewPager) wallet.findViewById(R.id.vp);
        for (int i = 0; i < vp.getChildCount(); i++) {
            ListView lv = (ListView) vp.getChildAt(i).findViewById(R.id.lv);
            if (lv != null && lv.getAdapter() != null) {
                out.add(lv);
            }
        }
        return out;
    }

    @Test
    public void c_paidGroupPacketReturnsTheOrder() throws Exception {
        FragmentActivity host = host("ali_g");
        bound("ali_g");
        // The group member count of 5 passed here is what the screen's member line must show.
        AliRedPackageClient.sendGroupEnvelopeForResult(host, "team_g", "ali_g", "", 5, "", "", 11);
        SendGroupRedPackageActivity send = waitForScreen(SendGroupRedPackageActivity.class);
        assertTrue(Screen.text(send).contains("本群共5人"));
        // Three packets totalling 30 must come back as number "3" and amount "30.00", matching the
        // amount the server stored.
        type(send, R.id.et_peak_num, "3");
        type(send, R.id.et_peak_amount, "30");
        StandIn.call("/__standin/paid?value=true");
        PayTask.answerNextWith("9000", "");
        putIn(send);
        AlipayEnvelopeBean rp = AliRedPackageClient.getEnvelopeInfo(result(send));
        String sent = standIn("ali_g");
        assertTrue(sent, sent.contains("\"out_order_no\":\"" + rp.getEnvelopesID() + "\"") && sent.contains("\"amount\":\"30.00\""));
        assertEquals("30.00", rp.getEnvelopeAmount());
        assertEquals("3", rp.getEnvelopeNumber());
    }

    @Test
    public void d_emptyAmountAndUnpaidOrderGiveTheCodesMessages() throws Exception {
        FragmentActivity host = host("ali_n");
        bound("ali_n");
        AliRedPackageClient.sendSingleEnvelopeForResult(host, "ali_b", "ali_n", "", "", "", 10, 0);
        SendSingleRedPackageActivity send = waitForScreen(SendSingleRedPackageActivity.class);
        // With no amount typed, the send button starts disabled.
        assertFalse(send.findViewById(R.id.btn_putin).isEnabled());
        // ".5" counts as an invalid amount: the message appears and the button stays disabled.
        type(send, R.id.et_amount, ".5");
        assertTrue(Screen.text(send).contains("请输入正确金额"));
        assertFalse(send.findViewById(R.id.btn_putin).isEnabled());

        type(send, R.id.et_amount, "5");
        // The server reports the order unpaid although PayTask answers "9000", so the failure
        // message comes from the server's check. The screen stays open and nothing is recorded as
        // sent.
        StandIn.call("/__standin/paid?value=false");
        PayTask.answerNextWith("9000", "");
        putIn(send);
        waitForToast("验签失败，请联系客服！");
        assertFalse(send.isFinishing());
        assertTrue(standIn("ali_n").contains("\"sent\":[]"));
    }
}
