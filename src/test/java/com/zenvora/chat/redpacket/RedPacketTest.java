/*
 * Drives red packets through NIM sessions, signing in as each party in turn with Steps.login and
 * reopening the chat to see what that user's message list shows. send taps the Alipay action,
 * authorises Alipay when asked, fills in the amount, pays, and feeds the send screen's result back
 * to the chat. grab opens a bubble, detailFromNotice follows a notice's link, and row and shown
 * render the list through its adapter. A second path creates and pays a packet through the rplib
 * HTTP calls, then opens it and its detail through NIMRedPacketClient. Static Alipay bind state
 * and StandIn's paid, balance and token switches carry over between calls, so each test sets what
 * it needs first.
 */
package com.zenvora.chat.redpacket;

import static com.zenvora.chat.login.Steps.login;
import static com.zenvora.chat.login.Steps.open;
import static com.zenvora.chat.login.Steps.started;
import static com.zenvora.chat.login.Steps.waitFor;
import static com.zenvora.chat.login.Steps.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.velnetor.rplib.http.HttpManager;
import com.velnetor.rplib.http.model.PayModel;
import com.velnetor.rplib.http.model.RedEnvelopeInfo;
import com.velnetor.rplib.ui.OpenRpActivity;
import com.velnetor.rplib.ui.RpDetailActivity;
import com.velnetor.rplib.ui.SendGroupEnvelopesActivity;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.walletlib.ui.MyWalletActivity;
import com.zenvora.chat.R;
import com.zenvora.chat.Screen;
import com.zenvora.chat.StandIn;
import com.zenvora.chat.aliwalletlib.redpackage.AliRedPackageClient;
import com.zenvora.chat.aliwalletlib.ui.activitys.AliAuthActivity;
import com.zenvora.chat.aliwalletlib.ui.activitys.AliRpDetailActivity;
import com.zenvora.chat.aliwalletlib.ui.activitys.OpenAliRpActivity;
import com.zenvora.chat.aliwalletlib.ui.activitys.SendSingleRedPackageActivity;
import com.zenvora.chat.config.preference.Preferences;
import com.zenvora.chat.main.activity.MainActivity;
import com.zenvora.chat.session.extension.RedPacketAttachment;
import com.zenvora.chat.uikit.business.session.activity.MessageActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Red packets in the chat from the app's start: an Alipay red packet sent through the session's
 * action, grabbed from its bubble, the opened notice on both sides with its link to the detail;
 * the wallet opened with the token of the app's server.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

    @BeforeClass
    public static void server() {
        // Runs once for the class, before any test uses StandIn's paths.
        StandIn.start();
    }

    /** The Alipay bind state is cached process-wide: leave it as the app's start has it. */
    @After
    public void forgetAlipayBinding() {
        // send copes with both the bound and the unbound state, but without this reset the branch
        // a test takes would depend on test order.
        ReflectionHelpers.setStaticField(AliRedPackageClient.class, "mAliBindState", 0);
    }

    @Test
    public void p2pPacketIsSentGrabbedAndNoticedOnBothSides() throws Exception {
        // The receiver is added to NIMClient before the sender opens a P2P chat with it.
        NIMClient.addUser("rp_b", "Bob", null);
        login("rp_a", "Amy");
        // The first argument of open selects the session type: false for P2P, true for the team
        // chats in the later tests.
        String rpId = send(open(false, "rp_b"), "8.8");

        login("rp_b", "Bob");
        MessageActivity session = open(false, "rp_a");
        assertTrue(shown(session).get(0).contains(session.getString(R.string.open_rp)));
        assertTrue(shown(session).get(0), shown(session).get(0).contains("¥ 8.80 元")); // the default blessing shows the amount
        // Grabbing appends a notice row below the bubble, so the list goes from one row to two and
        // the bubble is marked as claimed.
        grab(session, 0);
        assertEquals(2, shown(session).size());
        assertTrue(shown(session).get(0).contains("已被领取"));
        assertEquals("你领取了Amy的支红包", shown(session).get(1));
        // The typed 8.8 must appear in the detail as 8.80 in the one-packet total, along with the
        // receiver's name.
        detailFromNotice(session, 1, rpId, "1个红包，共8.80元", "Bob");

        login("rp_a", "Amy");
        // Back as the sender, the same bubble is marked as claimed, and the notice is worded from
        // the sender's side, saying that the packet is used up.
        session = open(false, "rp_b");
        assertTrue(shown(session).get(0).contains("已被领取"));
        assertEquals("Bob领取了你的支红包，你的支红包已被领完", shown(session).get(1));
        detailFromNotice(session, 1, rpId, "元");
    }

    @Test
    public void teamPacketNoticeIsKeptFromOthersAndAnEmptiedPacketShowsItsDetail() throws Exception {
        // Three members, so that a third member can check what it sees of a grab between the other
        // two.
        NIMClient.addTeam("rp_team", "红包群", "rp_t1", "rp_t2", "rp_t3");
        login("rp_t1", "T1");
        String rpId = send(open(true, "rp_team"), "3");

        login("rp_t2", "T2");
        MessageActivity session = open(true, "rp_team");
        grab(session, 0);
        // Only the ending of the notice is checked, so the name before it is not compared.
        assertTrue(shown(session).get(1).endsWith("的支红包"));
        detailFromNotice(session, 1, rpId, "元");

        login("rp_t1", "T1");
        session = open(true, "rp_team");
        assertTrue(shown(session).get(1).endsWith("领取了你的支红包，你的支红包已被领完"));

        // a third member: no notice of others' grabs; tapping the emptied packet shows its detail
        login("rp_t3", "T3");
        session = open(true, "rp_team");
        // The third member sees only the bubble: no notice row of the other members' grab.
        assertEquals(1, shown(session).size());
        // An emptied packet opens its detail directly rather than the open screen, so the detail
        // activity is awaited here.
        row(session, 0).findViewById(R.id.message_item_content).performClick();
        final AliRpDetailActivity detail = waitForScreen(AliRpDetailActivity.class);
        waitFor("the detail", () -> Screen.text(detail).contains("T2"));
        // Viewing the detail adds no row and leaves the bubble marked as claimed.
        assertTrue(shown(session).get(0).contains("已被领取"));
        assertEquals(1, shown(session).size());
    }

    @Test
    public void walletOpensWithTheTokenTheAppServerIssued() throws Exception {
        // With no saved user account, the wallet entry must refuse with the not-logged-in toast
        // and start no screen, as the toast helper checks.
        Preferences.saveUserAccount(null);
        NIMClient.addUser("rp_w", "W", null);
        login("rp_w");
        final Activity host = Robolectric.buildActivity(MainActivity.class).setup().get(); // its wallet entry
        toast(host, "用户未登录");

        login("rp_w", "W");
        // The balance is set in fen, so 1234 fen must later show as 12.34 on the wallet.
        StandIn.call("/__standin/rp/balance?uid=rp_w&fen=1234");
        // Polls until StandIn has issued a wallet token for this user; the wallet cannot open with
        // the right token before this.
        waitFor("the wallet token", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !StandIn.call("/__standin/mftoken?user_id=rp_w").isEmpty();
            }
        });
        // A one-element array lets the anonymous Callable hand back the built activity.
        final MyWalletActivity[] wallet = new MyWalletActivity[1];
        // Taps the wallet entry repeatedly and builds MyWalletActivity from the first started
        // intent that targets it; other started intents are consumed and ignored.
        waitFor("the wallet", new Callable<Boolean>() {
            public Boolean call() {
                host.findViewById(R.id.main_wallet).performClick();
                Intent it = shadowOf(host).getNextStartedActivity();
                if (it != null && MyWalletActivity.class.getName().equals(it.getComponent().getClassName())) {
                    wallet[0] = Robolectric.buildActivity(MyWalletActivity.class, it).setup().get();
                }
                return wallet[0] != null;
            }
        });
        // The wallet's private thirdToken field must equal the token StandIn issued for the user.
        assertEquals(StandIn.call("/__standin/mftoken?user_id=rp_w"), ReflectionHelpers.getField(wallet[0], "thirdToken"));
        waitFor("the balance", new Callable<Boolean>() {
            public Boolean call() {
                return Screen.text(wallet[0]).contains("12.34");
            }
        });
    }

    @Test
    public void rplibPacketIsSentOpenedAndDetailedWithTheChatsUserAndToken() throws Exception {
        NIMClient.addTeam("rp_jteam", "群", "rp_j1", "rp_j2");
        login("rp_j1", "J1");
        final MessageActivity session = open(true, "rp_jteam");
        final Intent[] send = new Intent[1];
        // Retries the call until the intent it starts targets the group send screen.
        waitFor("the send screen", new Callable<Boolean>() {
            public Boolean call() {
                NIMRedPacketClient.startSendRpActivity(session, SessionTypeEnum.Team, "rp_jteam", 7);
                send[0] = shadowOf(session).getNextStartedActivity();
                return send[0] != null && SendGroupEnvelopesActivity.class.getName().equals(send[0].getComponent().getClassName());
            }
        });
        // The team has two members, and the send screen receives that count as group_num.
        assertEquals(2, send[0].getIntExtra("group_num", 0));
        String token = StandIn.call("/__standin/mftoken?user_id=rp_j1");
        assertEquals(token, send[0].getStringExtra("thirdToken"));
        RedPacketAttachment attachment = new RedPacketAttachment();
        // The send screen is not driven: paidPacket creates and pays the packet over HTTP, and its
        // id goes into an attachment sent as a team custom message.
        attachment.setRpId(paidPacket(session, token));
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createCustomMessage("rp_jteam", SessionTypeEnum.Team, "红包", attachment), false);

        login("rp_j2", "J2");
        final MessageActivity other = open(true, "rp_jteam");
        // The receiver's first list item is that custom message; its IMMessage is what the open
        // dialog and its local extension act on.
        final IMMessage message = (IMMessage) ((ListView) other.findViewById(R.id.messageListView)).getAdapter().getItem(0);
        final String rpId = attachment.getRpId();
        final List<String> opened = new ArrayList<>();
        // what starts at -1, so a handler that never receives a message is told apart from the
        // expected 1.
        final int[] what = {-1};
        final Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                what[0] = msg.what;
            }
        };
        final Intent[] openIntent = new Intent[1];
        waitFor("the open screen", new Callable<Boolean>() {
            public Boolean call() {
                // Retries until the open screen's intent has been started, then builds that screen
                // from the intent and taps its open button.
                NIMRedPacketClient.startOpenRpDialog(other, message, SessionTypeEnum.Team, rpId, null, new NIMOpenRpCallback() {
                    public void sendMessage(String openAccount, String id, boolean isGetDone) {
                        opened.add(openAccount + " " + id + " " + isGetDone);
                    }
                }, handler);
                return (openIntent[0] = shadowOf(other).getNextStartedActivity()) != null;
            }
        });
        Robolectric.buildActivity(OpenRpActivity.class, openIntent[0]).setup().get()
                .findViewById(R.id.iv_open_rp).performClick();
        waitFor("the packet opened", new Callable<Boolean>() {
            public Boolean call() {
                return !opened.isEmpty();
            }
        });
        // The callback gets the opener's account, the packet id, and true for isGetDone, because
        // the packet's single share is now taken.
        assertEquals("rp_j2 " + rpId + " true", opened.get(0));
        assertEquals(1, what[0]);
        // The message's local extension records the packet id mapped to 1 once it is opened.
        assertEquals(1, message.getLocalExtension().get(rpId));

        NIMRedPacketClient.startRpDetailActivity(other, rpId);
        Intent detail = started(RpDetailActivity.class);
        assertEquals(rpId, detail.getStringExtra("envelopeId"));
        // The detail intent carries the envelope id and the signed-in user's display name.
        assertEquals("J2", detail.getStringExtra("userName"));
        final Activity page = Robolectric.buildActivity(RpDetailActivity.class, detail).setup().get();
        waitFor("the detail", new Callable<Boolean>() {
            public Boolean call() {
                // The detail must show the 6.00 total that paidPacket paid.
                return Screen.text(page).contains("共6.00元");
            }
        });
    }

    /** A paid group packet of 6.00 in one share, sent through the red packet SDK's HTTP calls. */
    private static String paidPacket(final Activity chat, final String token) throws Exception {
        // Payments are switched to succeed, and the sender gets a 10000-fen balance with payment
        // password 123456, the same password passed to payEnvelope below.
        StandIn.call("/__standin/paid?value=true");
        StandIn.call("/__standin/rp/balance?uid=rp_j1&fen=10000&password=123456");
        // id[0] receives the envelope id and id[1] the payment's respstat; the payment runs only
        // from the create call's onSuccess, so id[1] is set after id[0].
        final String[] id = new String[2];
        HttpManager.sendGroupEnvelope(chat, "rp_j1", token, "1", "6", "大吉大利", 1, "红包", "rp_jteam", new OkHttpModelCallBack<RedEnvelopeInfo>() {
            public void onSuccess(RedEnvelopeInfo info) {
                id[0] = info.envelopeId;
                HttpManager.payEnvelope(chat, "rp_j1", token, 0, info.envelopeId, null, "123456", null, new OkHttpModelCallBack<PayModel>() {
                    public void onSuccess(PayModel model) {
                        id[1] = model.respstat;
                    }

                    // Both onFail handlers do nothing, so a failure shows up only as the wait
                    // below never being met.
                    public void onFail(String msg) {
                    }
                });
            }

            public void onFail(String msg) {
            }
        });
        waitFor("the paid packet", new Callable<Boolean>() {
            public Boolean call() {
                return id[1] != null;
            }
        });
        // A respstat of "0000" is what this test requires of a successful payment before returning
        // the envelope id.
        assertEquals("0000", id[1]);
        return id[0];
    }

    /** Taps the session's Alipay red packet action, authorises Alipay if asked, pays and sends. */
    private static String send(MessageActivity session, String amount) throws Exception {
        // Opens the more-functions panel, then scans its children; the last one whose text equals
        // the alipay_red_packet label becomes the action.
        session.findViewById(R.id.buttonMoreFuntionInText).performClick();
        View action = null;
        LinearLayout actions = (LinearLayout) session.findViewById(R.id.actionsLayout);
        for (int i = 0; i < actions.getChildCount(); i++) {
            if (session.getString(R.string.alipay_red_packet).equals(((TextView) actions.getChildAt(i)).getText().toString())) {
                action = actions.getChildAt(i);
            }
        }
        action.performClick();
        // Accepts whichever of the two screens starts: the authorisation screen when Alipay is not
        // yet bound, otherwise the send screen directly.
        Intent first = started(AliAuthActivity.class, SendSingleRedPackageActivity.class);
        if (first.getComponent().getClassName().equals(AliAuthActivity.class.getName())) {
            final AliAuthActivity auth = Robolectric.buildActivity(AliAuthActivity.class, first).setup().get();
            // Queues the answer the next AuthTask returns: status 9000 with a successful
            // authorisation result.
            AuthTask.answerNextWith("9000", "success=true&result_code=200&alipay_open_id=o&user_id=2088");
            auth.findViewById(R.id.btn_sure_auth).performClick();
            finished(auth);
            action.performClick(); // the app sends the user back to the chat to tap again
            started(SendSingleRedPackageActivity.class);
        }
        // The send screen was started for a result; its intent is used both to build the screen
        // and to deliver the result back to the chat.
        ShadowActivity.IntentForResult started = shadowOf(session).getNextStartedActivityForResult();
        final SendSingleRedPackageActivity screen = Robolectric.buildActivity(SendSingleRedPackageActivity.class, started.intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_amount)).setText(amount);
        StandIn.call("/__standin/paid?value=true");
        // Queues a 9000 answer for the next PayTask, with StandIn set to treat payments as paid.
        PayTask.answerNextWith("9000", "");
        Thread.sleep(850);
        screen.findViewById(R.id.btn_putin).performClick();
        finished(screen);
        // The send screen must finish with RESULT_OK. Its result data is delivered to the chat,
        // and the looper is idled so the new bubble reaches the list.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent data = shadowOf(screen).getResultIntent();
        shadowOf(session).receiveResult(started.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = shown(session);
        // The last row must carry the check_rp label of the sent bubble; the envelope id comes
        // from the result's envelopesID extra.
        assertTrue(shown.toString(), shown.get(shown.size() - 1).contains(session.getString(R.string.check_rp)));
        return data.getStringExtra("envelopesID");
    }

    private static void finished(final Activity a) throws Exception {
        waitFor("the screen to finish", new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /** Taps the red packet bubble at position, then "开" on the open screen. */
    private static void grab(MessageActivity session, int position) throws Exception {
        row(session, position).findViewById(R.id.message_item_content).performClick();
        OpenAliRpActivity open = waitForScreen(OpenAliRpActivity.class);
        open.findViewById(R.id.iv_open_rp).performClick();
        finished(open);
    }

    /** Taps the notice's link; the detail page must be that of this packet, and come to show the texts given. */
    private static void detailFromNotice(MessageActivity session, int position, String rpId, final String... shows) throws Exception {
        TextView notice = (TextView) row(session, position).findViewById(R.id.packet_message);
        // The notice's first ClickableSpan must cover exactly the packet-name text, and clicking
        // it must start the detail for this packet's rpId.
        ClickableSpan[] spans = ((Spanned) notice.getText()).getSpans(0, notice.length(), ClickableSpan.class);
        assertEquals("支红包", notice.getText().subSequence(((Spanned) notice.getText()).getSpanStart(spans[0]),
                ((Spanned) notice.getText()).getSpanEnd(spans[0])).toString());
        spans[0].onClick(notice);
        Intent intent = started(AliRpDetailActivity.class);
        assertEquals(rpId, intent.getStringExtra("rpId"));
        final Activity detail = Robolectric.buildActivity(AliRpDetailActivity.class, intent).setup().get();
        // Polls because the detail fills in after the screen is built; every given text must
        // appear at once.
        waitFor("the detail", () -> Arrays.stream(shows).allMatch(Screen.text(detail)::contains));
    }

    private static void toast(final Activity host, final String text) throws Exception {
        waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                // Taps the wallet entry until the latest toast has the expected text, then checks
                // that no screen was started.
                host.findViewById(R.id.main_wallet).performClick();
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    private static View row(MessageActivity session, int position) {
        ListView list = (ListView) session.findViewById(R.id.messageListView);
        // getView is called without a recycled view, so each call builds a new row from the
        // adapter's current data rather than returning one on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** The text each message of the list shows (empty for a hidden row). */
    private static List<String> shown(MessageActivity session) {
        ListView list = (ListView) session.findViewById(R.id.messageListView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's text is joined with an empty separator, giving one string per message.
            texts.add(Screen.text(row(session, i), ""));
        }
        return texts;
    }

}
