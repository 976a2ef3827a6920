/*
 * Drives the sending side under Robolectric. JrmfRpClient starts a send screen from a bare
 * Activity, and the test fills its fields and taps put-in, which opens PayTypeActivity. Payment is
 * then completed by PIN, by a chosen pay page, or by a card code. A successful send ends with the
 * send screen finishing with RESULT_OK and an intent that getEnvelopeInfo decodes. Each test first
 * sets StandIn's paid flag, which decides whether a payment is reported as done. Balances are then
 * checked in the account JSON, read as fen.
 */
package com.velnetor.rplib;

import static com.zenvora.chat.login.Steps.next;
import static com.zenvora.chat.login.Steps.waitFor;
import static com.zenvora.chat.login.Steps.started;
import static com.zenvora.chat.login.Steps.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.velnetor.rplib.bean.EnvelopeBean;
import com.velnetor.rplib.http.HttpManager;
import com.velnetor.rplib.http.model.BindCardModel;
import com.velnetor.rplib.http.model.MobileTokenModel;
import com.velnetor.rplib.ui.EnBrowserActivity;
import com.velnetor.rplib.ui.PayTypeActivity;
import com.velnetor.rplib.ui.SendGroupEnvelopesActivity;
import com.velnetor.rplib.ui.SendSingleEnvelopesActivity;
import com.velnetor.rplib.ui.WebViewActivity;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.view.passwordview.GridPasswordView;
import com.zenvora.chat.Screen;
import com.zenvora.chat.StandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: send a single and a group red packet from the chat, and pay for it. */
@RunWith(RobolectricTestRunner.class)
public class SendRpTest {

    /**
     * Starts StandIn once, before any test in the class.
     */
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    @Before
    public void apart() throws InterruptedException {
        Thread.sleep(850); // buttons drop a tap within 800 ms of the last one, the previous test's too
    }

    /** Pays on the pay screen the send screen started, with the balance and the PIN. */
    private static PayTypeActivity payWithPin() throws Exception {
        PayTypeActivity pay = waitForScreen(PayTypeActivity.class);
        ((GridPasswordView) pay.findViewById(R.id.gpv_pswd)).getEditText().setText("123456");
        return pay;
    }

    @Test
    public void singlePacketPaidFromBalanceReturnsTheEnvelope() throws Exception {
        StandIn.call("/__standin/paid?value=true");
        String uid = Users.user(10000);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        JrmfRpClient.sendSingleEnvelopeForResult(chat, "friend", uid, "token", "小明", "", 7);
        SendSingleEnvelopesActivity send = next(SendSingleEnvelopesActivity.class);
        ((EditText) send.findViewById(R.id.et_amount)).setText("5.2");
        ((EditText) send.findViewById(R.id.et_message)).setText("生日快乐");
        // A valid amount such as 5.2 must enable put-in before the tap.
        assertTrue(send.findViewById(R.id.btn_putin).isEnabled());
        send.findViewById(R.id.btn_putin).performClick();
        PayTypeActivity pay = payWithPin();
        // The send screen finishes only after payment has been reported, so this wait is the point
        // where the result intent exists.
        waitFor("the result", send::isFinishing);

        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        EnvelopeBean bean = JrmfRpClient.getEnvelopeInfo(shadowOf(send).getResultIntent());
        // Type 2 is what a single packet reports here; the normal group packet below reports 0.
        assertEquals(2, bean.getEnvelopeType());
        assertEquals("5.2", bean.getEnvelopeAmount());
        assertEquals("1", bean.getEnvelopeNumber());
        assertEquals("生日快乐", bean.getEnvelopeMessage());
        assertTrue(bean.getEnvelopesID(), bean.getEnvelopesID().startsWith("rp"));
        // 5.2 yuan is 520 fen, and 10000 − 520 = 9480, so the balance paid for it.
        assertTrue(Users.account(uid), Users.account(uid).contains("\"balance\":9480"));
    }

    @Test
    public void faqPageOpensFromTheSendScreen() throws Exception {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        JrmfRpClient.sendSingleEnvelopeForResult(chat, "friend", Users.user(0), "token", "", "", 7);
        SendSingleEnvelopesActivity send = next(SendSingleEnvelopesActivity.class);
        // iv_right opens the FAQ in EnBrowserActivity. The test checks the exact address its
        // WebView loaded, then fetches the same path from StandIn and expects the FAQ title.
        send.findViewById(R.id.iv_right).performClick();
        EnBrowserActivity page = next(EnBrowserActivity.class);
        assertEquals("http://stat.vendor.example/public/static/faq.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(StandIn.call("/public/static/faq.html").contains("红包常见问题"));
    }

    @Test
    public void groupPacketThroughTheWalletCheckIsPaidForItsTotal() throws Exception {
        StandIn.call("/__standin/paid?value=true");
        String uid = Users.user(10000);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // The 12 passed here is the member count the screen must show as "本群共12人".
        JrmfRpClient.sendGroupEnvelopeForResult(chat, "team1", uid, "token", 12, "小明", "", 8, null);
        SendGroupEnvelopesActivity send = waitForScreen(SendGroupEnvelopesActivity.class);
        assertTrue(Screen.text(send), Screen.text(send).contains("本群共12人"));
        send.findViewById(R.id.tv_peak_type).performClick(); // normal: the amount is per packet
        ((EditText) send.findViewById(R.id.et_peak_amount)).setText("2");
        ((EditText) send.findViewById(R.id.et_peak_num)).setText("3");
        // In normal mode the total is the per-packet amount times the count: 2 × 3 shows "6.00",
        // with two decimals.
        assertEquals("6.00", ((TextView) send.findViewById(R.id.tv_amount)).getText().toString());
        send.findViewById(R.id.btn_putin).performClick();
        PayTypeActivity pay = payWithPin();
        // The pay screen must ask for the total, not the per-packet amount.
        assertTrue(Screen.text(pay), Screen.text(pay).contains("6.00"));
        waitFor("the result", send::isFinishing);

        EnvelopeBean bean = JrmfRpClient.getEnvelopeInfo(shadowOf(send).getResultIntent());
        assertEquals(0, bean.getEnvelopeType());
        assertEquals("3", bean.getEnvelopeNumber());
        // 10000 − 600 = 9400 fen.
        assertTrue(Users.account(uid), Users.account(uid).contains("\"balance\":9400"));
    }

    @Test
    public void unpaidPacketAndWrongAmountsShowTheCodesMessages() throws Exception {
        // With the paid flag off, payment is never reported done, so no result comes back.
        StandIn.call("/__standin/paid?value=false");
        String uid = Users.user(10000);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        JrmfRpClient.sendGroupEnvelopeForResult(chat, "team1", uid, "token", 5, "", "", 9);
        SendGroupEnvelopesActivity send = next(SendGroupEnvelopesActivity.class);
        ((EditText) send.findViewById(R.id.et_peak_amount)).setText("0.02");
        ((EditText) send.findViewById(R.id.et_peak_num)).setText("3");
        // Without the mode tap, the amount is the total, as the normal-mode tap in the group test
        // implies: 0.02 over 3 packets is about 0.0067 each, below the 0.01 minimum, so the
        // warning shows and put-in is disabled.
        assertTrue(Screen.text(send).contains("单个红包金额不可低于0.01元"));
        assertFalse(send.findViewById(R.id.btn_putin).isEnabled());
        ((EditText) send.findViewById(R.id.et_peak_amount)).setText("");
        assertFalse(send.findViewById(R.id.btn_putin).isEnabled());
        ((EditText) send.findViewById(R.id.et_peak_amount)).setText("900");
        // 900 over 3 packets is 300.00 each, above the 200.00 cap.
        assertTrue(Screen.text(send).contains("单个红包金额不可超过200.00元"));
        ((EditText) send.findViewById(R.id.et_peak_amount)).setText("3");
        send.findViewById(R.id.btn_putin).performClick();
        PayTypeActivity pay = payWithPin();
        // An unpaid outcome shows the NOT_PAY_RESULT dialog on the pay screen instead of
        // finishing; the send screen stays open and the balance stays 10000.
        waitFor("the no-result dialog", () -> pay.getSupportFragmentManager().findFragmentByTag("NOT_PAY_RESULT") != null);
        assertFalse(send.isFinishing());
        assertTrue(Users.account(uid).contains("\"balance\":10000"));
    }

    @Test
    public void alipayCancelledThenPaidOutsideIsRecoveredWhenTheScreensAreRestored() throws Exception {
        // The flag starts off, so the cancelled payment really leaves the packet unpaid until the
        // flag is turned on below.
        StandIn.call("/__standin/paid?value=false");
        String uid = Users.user(0);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        JrmfRpClient.sendSingleEnvelopeForResult(chat, "friend", uid, "token", "", "", 7);
        // Both screens are built from controllers over the intents they were started with, so each
        // can be recreated later the way the system restores it.
        ActivityController<SendSingleEnvelopesActivity> send = Robolectric.buildActivity(SendSingleEnvelopesActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup();
        ((EditText) send.get().findViewById(R.id.et_amount)).setText("1");
        send.get().findViewById(R.id.btn_putin).performClick();
        ActivityController<PayTypeActivity> pay = Robolectric.buildActivity(PayTypeActivity.class, started(PayTypeActivity.class)).setup();
        // The user has a 0 balance, and the pay screen offers Alipay.
        assertTrue(Screen.text(pay.get()), Screen.text(pay.get()).contains(pay.get().getString(R.string.alipay)));
        Thread.sleep(850); // a second tap within 800 ms is ignored
        pay.get().findViewById(R.id.btn_pay).performClick();
        // The test waits for the cancel message to appear as the latest toast.
        waitFor("Alipay's answer", () -> "用户取消".equals(ShadowToast.getTextOfLatestToast()));

        StandIn.call("/__standin/paid?value=true"); // paid outside while the process was gone
        // On recreation the pay screen finishes itself at once. The send screen, recreated after
        // it, recovers the paid packet and returns RESULT_OK with type 2.
        pay.recreate();
        assertTrue(pay.get().isFinishing());
        send.recreate();
        waitFor("the recovered result", () -> send.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(send.get()).getResultCode());
        assertEquals(2, JrmfRpClient.getEnvelopeInfo(shadowOf(send.get()).getResultIntent()).getEnvelopeType());
    }

    @Test
    public void weChatChosenInThePopupPaysOnItsPage() throws Exception {
        StandIn.call("/__standin/paid?value=true");
        String uid = Users.user(0);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        JrmfRpClient.sendSingleEnvelopeForResult(chat, "friend", uid, "token", "", "", 7);
        SendSingleEnvelopesActivity send = next(SendSingleEnvelopesActivity.class);
        ((EditText) send.findViewById(R.id.et_amount)).setText("1");
        send.findViewById(R.id.btn_putin).performClick();
        PayTypeActivity pay = waitForScreen(PayTypeActivity.class);
        Thread.sleep(850); // a second tap within 800 ms is ignored
        // layout_paytype opens a popup listing the pay methods, read as the application's latest
        // popup window.
        pay.findViewById(R.id.layout_paytype).performClick();
        ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_layout);
        assertFalse(rows.getChildAt(0).isClickable()); // the balance is not enough
        // Rows without a tv_bank_name are skipped by the null check; the row named 微信支付 is
        // clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.tv_bank_name);
            if (name != null && "微信支付".equals(name.getText().toString())) rows.getChildAt(i).performClick();
        }
        // The previous tap was the popup row, and the pay button would drop a tap within 800 ms of
        // it.
        Thread.sleep(850);
        pay.findViewById(R.id.btn_pay).performClick();
        WebViewActivity page = waitForScreen(WebViewActivity.class);
        WebView web = (WebView) page.findViewById(R.id.webView);
        // Feeds the page's WebViewClient a result URL with resultCode SUCCESS. This closes the
        // page and lets the send screen finish with RESULT_OK.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://partner-api.example/api/v2/result.shtml?transCode=1&resultCode=SUCCESS&respMsg=ok");
        assertTrue(page.isFinishing());
        waitFor("the result", send::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
    }

    /** Binds a card to the user through HttpManager (the code sent to the phone read from the stand-in). */
    private static void bindCard(Activity chat, String uid, String card, String phone) throws Exception {
        // Runs in this order: sendVerifyCode must succeed first, because its mobileToken is passed
        // to bindCard together with the code that StandIn keeps under the phone number.
        final MobileTokenModel[] token = new MobileTokenModel[1];
        HttpManager.sendVerifyCode(chat, uid, "t", "王五", "110105199003071239", "622202", card, phone, new OkHttpModelCallBack<MobileTokenModel>() {
            @Override
            public void onSuccess(MobileTokenModel model) {
                token[0] = model;
            }

            @Override
            public void onFail(String msg) {
            }
        });
        waitFor("the code sent", () -> token[0] != null);
        final BindCardModel[] bound = new BindCardModel[1];
        HttpManager.bindCard(chat, uid, "t", token[0].mobileToken, "王五", "110105199003071239", "622202", card, phone,
                StandIn.call("/__standin/code?key=" + phone), new OkHttpModelCallBack<BindCardModel>() {
                    @Override
                    public void onSuccess(BindCardModel model) {
                        bound[0] = model;
                    }

                    @Override
                    public void onFail(String msg) {
                    }
                });
        waitFor("the card bound", () -> bound[0] != null);
        // bindCard must also report success, not just answer.
        assertTrue(bound[0].isSuccess());
    }

    @Test
    public void bankCardPaysWithTheCodeSentToItsPhone() throws Exception {
        StandIn.call("/__standin/paid?value=true");
        // A 0 balance means the 2.00 below can only come from the bound card.
        String uid = Users.user(0);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        bindCard(chat, uid, "6222021000123456781", "13900000003");
        JrmfRpClient.sendSingleEnvelopeForResult(chat, "friend", uid, "token", "", "", 7);
        SendSingleEnvelopesActivity send = next(SendSingleEnvelopesActivity.class);
        ((EditText) send.findViewById(R.id.et_amount)).setText("2");
        send.findViewById(R.id.btn_putin).performClick();
        PayTypeActivity pay = waitForScreen(PayTypeActivity.class);
        // The card is labelled with the bank and the last four digits of 6222021000123456781.
        assertTrue(Screen.text(pay), Screen.text(pay).contains("工商银行(尾号6781)"));
        Thread.sleep(850); // a second tap within 800 ms is ignored
        pay.findViewById(R.id.btn_pay).performClick();
        // The code prompt shows the phone masked: the first three and last four digits of
        // 13900000003.
        waitFor("the code input", () -> Screen.text(pay).contains("139****0003"));
        String code = StandIn.call("/__standin/code?key=13900000003");
        GridPasswordView grid = (GridPasswordView) pay.findViewById(R.id.gpv_pswd);
        // Picks a code that is sure to differ: 111111 when the real code is 000000, and 000000
        // otherwise.
        grid.getEditText().setText("000000".equals(code) ? "111111" : "000000");
        waitFor("the wrong code answered", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(send.isFinishing());
        // After the wrong-code toast the same grid accepts the real code, and only that finishes
        // the send.
        grid.getEditText().setText(code);
        waitFor("the result", send::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        // The comma pins an exact 0, so the balance was never charged.
        assertTrue(Users.account(uid).contains("\"balance\":0,"));
    }
}
