package com.velnetor.rplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.velnetor.rplib.bean.EnvelopeBean;
import com.velnetor.rplib.ui.PayTypeActivity;
import com.velnetor.rplib.ui.SendGroupEnvelopesActivity;
import com.velnetor.rplib.ui.SendSingleEnvelopesActivity;
import com.velnetor.tools.view.passwordview.GridPasswordView;
import com.zenvora.chat.Screen;
import com.zenvora.chat.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: send a single and a group red packet from the chat, and pay for it. */
@RunWith(RobolectricTestRunner.class)
public class SendRpTest {

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertNotNull("no screen started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Pays on the pay screen the send screen started, with the balance and the PIN. */
    private static PayTypeActivity payWithPin(Activity send) throws Exception {
        Wait.until("the pay screen", () -> shadowOf(send).peekNextStartedActivity() != null);
        PayTypeActivity pay = open(PayTypeActivity.class, shadowOf(send).getNextStartedActivity());
        ((GridPasswordView) pay.findViewById(R.id.gpv_pswd)).getEditText().setText("123456");
        return pay;
    }

    @Test
    public void singlePacketPaidFromBalanceReturnsTheEnvelope() throws Exception {
        StandIn.call("/__standin/paid?value=true");
        String uid = Wait.user(10000);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        JrmfRpClient.sendSingleEnvelopeForResult(chat, "friend", uid, "token", "小明", "", 7);
        SendSingleEnvelopesActivity send = open(SendSingleEnvelopesActivity.class, shadowOf(chat).getNextStartedActivity());
        ((EditText) send.findViewById(R.id.et_amount)).setText("5.2");
        ((EditText) send.findViewById(R.id.et_message)).setText("生日快乐");
        assertTrue(send.findViewById(R.id.btn_putin).isEnabled());
        send.findViewById(R.id.btn_putin).performClick();
        PayTypeActivity pay = payWithPin(send);
        Wait.until("the result", send::isFinishing);

        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        EnvelopeBean bean = JrmfRpClient.getEnvelopeInfo(shadowOf(send).getResultIntent());
        assertEquals(2, bean.getEnvelopeType());
        assertEquals("5.2", bean.getEnvelopeAmount());
        assertEquals("1", bean.getEnvelopeNumber());
        assertEquals("生日快乐", bean.getEnvelopeMessage());
        assertTrue(bean.getEnvelopesID(), bean.getEnvelopesID().startsWith("rp"));
        assertTrue(Wait.account(uid), Wait.account(uid).contains("\"balance\":9480"));
    }

    @Test
    public void groupPacketThroughTheWalletCheckIsPaidForItsTotal() throws Exception {
        StandIn.call("/__standin/paid?value=true");
        String uid = Wait.user(10000);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        JrmfRpClient.sendGroupEnvelopeForResult(chat, "team1", uid, "token", 12, "小明", "", 8, null);
        Wait.until("the wallet check", () -> shadowOf(chat).peekNextStartedActivity() != null);
        SendGroupEnvelopesActivity send = open(SendGroupEnvelopesActivity.class, shadowOf(chat).getNextStartedActivity());
        assertTrue(Screen.text(send), Screen.text(send).contains("本群共12人"));
        send.findViewById(R.id.tv_peak_type).performClick(); // normal: the amount is per packet
        ((EditText) send.findViewById(R.id.et_peak_amount)).setText("2");
        ((EditText) send.findViewById(R.id.et_peak_num)).setText("3");
        assertEquals("6.00", ((TextView) send.findViewById(R.id.tv_amount)).getText().toString());
        send.findViewById(R.id.btn_putin).performClick();
        PayTypeActivity pay = payWithPin(send);
        assertTrue(Screen.text(pay), Screen.text(pay).contains("6.00"));
        Wait.until("the result", send::isFinishing);

        EnvelopeBean bean = JrmfRpClient.getEnvelopeInfo(shadowOf(send).getResultIntent());
        assertEquals(0, bean.getEnvelopeType());
        assertEquals("3", bean.getEnvelopeNumber());
        assertTrue(Wait.account(uid), Wait.account(uid).contains("\"balance\":9400"));
    }

    @Test
    public void unpaidPacketAndWrongAmountsShowTheCodesMessages() throws Exception {
        StandIn.call("/__standin/paid?value=false");
        String uid = Wait.user(10000);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        JrmfRpClient.sendGroupEnvelopeForResult(chat, "team1", uid, "token", 5, "", "", 9);
        SendGroupEnvelopesActivity send = open(SendGroupEnvelopesActivity.class, shadowOf(chat).getNextStartedActivity());
        ((EditText) send.findViewById(R.id.et_peak_amount)).setText("0.02");
        ((EditText) send.findViewById(R.id.et_peak_num)).setText("3");
        assertTrue(Screen.text(send).contains("单个红包金额不可低于0.01元"));
        assertFalse(send.findViewById(R.id.btn_putin).isEnabled());
        ((EditText) send.findViewById(R.id.et_peak_amount)).setText("");
        assertFalse(send.findViewById(R.id.btn_putin).isEnabled());
        ((EditText) send.findViewById(R.id.et_peak_amount)).setText("900");
        assertTrue(Screen.text(send).contains("单个红包金额不可超过200.00元"));
        ((EditText) send.findViewById(R.id.et_peak_amount)).setText("3");
        send.findViewById(R.id.btn_putin).performClick();
        PayTypeActivity pay = payWithPin(send);
        Wait.until("the no-result dialog", () -> pay.getSupportFragmentManager().findFragmentByTag("NOT_PAY_RESULT") != null);
        assertFalse(send.isFinishing());
        assertTrue(Wait.account(uid).contains("\"balance\":10000"));
    }

    @Test
    public void alipayCancelledThenPaidOutsideIsRecoveredWhenTheScreensAreRestored() throws Exception {
        StandIn.call("/__standin/paid?value=false");
        String uid = Wait.user(0);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        JrmfRpClient.sendSingleEnvelopeForResult(chat, "friend", uid, "token", "", "", 7);
        ActivityController<SendSingleEnvelopesActivity> send = Robolectric.buildActivity(SendSingleEnvelopesActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup();
        ((EditText) send.get().findViewById(R.id.et_amount)).setText("1");
        send.get().findViewById(R.id.btn_putin).performClick();
        Wait.until("the pay screen", () -> shadowOf(send.get()).peekNextStartedActivity() != null);
        ActivityController<PayTypeActivity> pay = Robolectric.buildActivity(PayTypeActivity.class,
                shadowOf(send.get()).getNextStartedActivity()).setup();
        assertTrue(Screen.text(pay.get()), Screen.text(pay.get()).contains(pay.get().getString(R.string.alipay)));
        pay.get().findViewById(R.id.btn_pay).performClick();
        Wait.until("Alipay's answer", () -> "用户取消".equals(ShadowToast.getTextOfLatestToast()));

        StandIn.call("/__standin/paid?value=true"); // paid outside while the process was gone
        pay.recreate();
        assertTrue(pay.get().isFinishing());
        send.recreate();
        Wait.until("the recovered result", () -> send.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(send.get()).getResultCode());
        assertEquals(2, JrmfRpClient.getEnvelopeInfo(shadowOf(send.get()).getResultIntent()).getEnvelopeType());
    }
}
