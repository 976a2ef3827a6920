/*
 * Drives the chat screens in Robolectric: each test logs in as one user with Steps.login, acts in
 * a MessageActivity and then logs in as the other user to check what arrived. Private helpers read
 * the message list: fragment finds the session's MessageFragment, adapter gets the list's adapter,
 * items copies its IMMessage entries and shown renders each row's text. send types into the input
 * box, clicks send and idles the main looper, so callers can assert straight after. Users and
 * teams are registered through NIMClient.addUser and addTeam before a chat with them is opened.
 */
package com.zenvora.chat.session;

import static com.zenvora.chat.login.Steps.login;
import static com.zenvora.chat.login.Steps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvora.chat.R;
import com.zenvora.chat.Screen;
import com.zenvora.chat.StandIn;
import com.zenvora.chat.session.extension.AliRedPacketAttachment;
import com.zenvora.chat.session.extension.AliRedPacketOpenedAttachment;
import com.zenvora.chat.session.extension.CardAttachment;
import com.zenvora.chat.session.extension.CustomAttachParser;
import com.zenvora.chat.session.extension.RedPacketAttachment;
import com.zenvora.chat.session.extension.ShakeAttachment;
import com.zenvora.chat.session.extension.ShareAppAttachment;
import com.zenvora.chat.session.extension.ShareLinkAttachment;
import com.zenvora.chat.session.extension.SnapChatAttachment;
import com.zenvora.chat.session.viewholder.MsgViewHolderDefCustom;
import com.zenvora.chat.session.viewholder.MsgViewHolderCard;
import com.zenvora.chat.session.viewholder.MsgViewHolderAliRedPacket;
import com.zenvora.chat.session.viewholder.MsgViewHolderOpenAliRedPacket;
import com.zenvora.chat.session.viewholder.MsgViewHolderShareApp;
import com.zenvora.chat.session.viewholder.MsgViewHolderShareLink;
import com.zenvora.chat.session.viewholder.MsgViewHolderShake;
import com.zenvora.chat.main.activity.MainActivity;
import com.zenvora.chat.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.zenvora.chat.uikit.business.session.activity.MessageActivity;
import com.zenvora.chat.uikit.business.session.fragment.MessageFragment;
import com.zenvora.chat.uikit.business.session.fragment.TeamMessageFragment;
import com.zenvora.chat.uikit.business.session.viewholder.MsgViewHolderFactory;
import com.zenvora.chat.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The chat core from the app's start: sessions, sending, custom attachments, actions. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * Runs once for the whole class. Each test uses ids with its own suffix (alice1, carol2, erin3
     * and so on), so no two tests share a user or team.
     */
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    @Test
    public void textSentInP2PAndTeamSessionsIsListedOnBothSides() {
        login("alice1");
        NIMClient.addUser("bob1", "Bob", null);
        NIMClient.addTeam("team1", "Team One", "alice1", "bob1");

        // the main screen's chat entry: a friend picked, the chat with him opens
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_chat).performClick();
        // Answers the contact picker that the click started for a result: RESULT_OK with a
        // RESULT_DATA list holding only bob1. MainActivity then starts the P2P chat, which the
        // next line picks up.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(ContactSelectActivity.RESULT_DATA, new ArrayList<>(Arrays.asList("bob1"))));
        // The chat intent that MainActivity started is built into a real MessageActivity, so its
        // title must come from Bob's nick added above.
        MessageActivity p2p = Robolectric.buildActivity(MessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Bob", ((TextView) p2p.findViewById(R.id.message_activity_title)).getText().toString());
        send(p2p, "hello bob");
        assertEquals(Arrays.asList("hello bob"), shown(p2p));

        // open(true, id) opens a team session, and the test expects the team variant of the
        // fragment for it.
        MessageActivity team = open(true, "team1");
        assertTrue(fragment(team) instanceof TeamMessageFragment);
        send(team, "hello team");
        assertEquals(Arrays.asList("hello team"), shown(team));
        // Index 0 is the only message in the team list, so the send finished with status success
        // rather than staying pending.
        assertEquals(MsgStatusEnum.success, items(team).get(0).getStatus());

        // Switching to bob1 shows both messages from the receiving side. The activities opened as
        // alice1 are not reused.
        login("bob1");
        MessageActivity other = open(false, "alice1");
        assertEquals(Arrays.asList("hello bob"), shown(other));
        // Passing a null convertView builds a fresh row. The message came from alice1, so this is
        // a received row and its left portrait must be visible.
        View row = adapter(other).getView(0, null, (ViewGroup) other.findViewById(R.id.messageListView));
        assertEquals(View.VISIBLE, row.findViewById(R.id.message_item_portrait_left).getVisibility());
        assertEquals(Arrays.asList("hello team"), shown(open(true, "team1")));
    }

    @Test
    public void textsArrivingWhileAChatIsOpenShowInThatChatOnly() {
        login("ivy5");
        NIMClient.addUser("jack5", "Jack", null);
        NIMClient.addTeam("team5", "Team Five", "jack5", "ivy5");
        // Both chats are opened as ivy5 before anything is sent, so the later checks read lists
        // that had to update while open.
        MessageActivity p2p = open(false, "jack5");
        MessageActivity team = open(true, "team5");

        login("jack5");
        MessageActivity jack = open(false, "ivy5");
        send(jack, "see you at 7");
        send(jack, "bring the map");
        send(open(true, "team5"), "team at 8");

        // Back as ivy5, the P2P list holds only jack's two texts in send order, and the team list
        // holds only the team text: neither chat picks up the other's messages.
        login("ivy5");
        assertEquals(Arrays.asList("see you at 7", "bring the map"), shown(p2p));
        assertEquals(Arrays.asList("team at 8"), shown(team));
    }

    @Test
    public void memberWhoMayNotSendInTeamGetsTheMessage() {
        login("carol2");
        // team2 is created with carol2 as a member, and carol2 is then removed, so she opens a
        // team she no longer belongs to.
        NIMClient.addTeam("team2", "Team Two", "dave2", "carol2");
        NIMClient.removeMember("team2", "carol2");

        MessageActivity team = open(true, "team2");
        // The send is refused: the toast carries team_send_message_not_allow, nothing is listed,
        // and the typed text stays in the box so it is not lost.
        send(team, "anyone?");
        assertEquals(team.getString(R.string.team_send_message_not_allow), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(team).isEmpty());
        assertEquals("anyone?", ((EditText) team.findViewById(R.id.editTextMessage)).getText().toString());
    }

    @Test
    public void customAttachmentsPackParseBackAndShowThroughTheirViewHolders() {
        login("erin3");
        NIMClient.addUser("frank3", "Frank", null);
        // Builds one instance of each custom attachment type with a few fields set. Each is later
        // compared with its parsed copy on the receiver's side.
        CardAttachment card = new CardAttachment();
        card.setNick("Frank");
        card.setAccid("frank3");
        card.setImageUrl("https://cdn.example/f.png");
        AliRedPacketAttachment ali = AliRedPacketAttachment.obtain("恭喜", "rp9", "支付宝红包", 0);
        ali.setRedPacketMoney("1.00");
        ali.setRedPacketCount(2);
        ShareAppAttachment app = new ShareAppAttachment();
        app.setTitle("游戏");
        app.setWeburl("https://download.example/g");
        app.setAppname("G");
        ShareLinkAttachment link = new ShareLinkAttachment();
        link.setTitle("链接");
        link.setWeburl("https://download.example/l");
        link.setExtention("k=1");
        ShakeAttachment shake = new ShakeAttachment();
        shake.setContent("来玩");
        shake.setMemberList(new String[]{"frank3"});
        RedPacketAttachment rp = new RedPacketAttachment();
        rp.setRpId("rp5");
        rp.setRpTitle("红包");
        // Built from a parsed JSON object rather than through setters.
        SnapChatAttachment snap = new SnapChatAttachment(JSON.parseObject("{\"url\":\"https://cdn.example/s\",\"md5\":\"ab\",\"size\":3}"));
        // A type the parser has no dedicated class for. Index 8 below expects the default custom
        // view holder for it, and its row shows its data JSON.
        MsgAttachment unknown = new CustomAttachParser().parse("{\"type\":11,\"data\":{\"url\":\"https://cdn.example/i\"}}");
        List<MsgAttachment> sent = Arrays.asList(card, ali, AliRedPacketOpenedAttachment.obtain("erin3", "frank3", "rp9", true, "1.00", 2, 1),
                app, link, shake, rp, snap, unknown);

        MessageFragment f = fragment(open(false, "frank3"));
        // Sent through the fragment, not the input panel. sendMessage must return true for every
        // attachment.
        for (MsgAttachment a : sent) {
            assertTrue(f.sendMessage(MessageBuilder.createCustomMessage("frank3", SessionTypeEnum.P2P, "push", a)));
        }

        login("frank3");
        MessageActivity other = open(false, "erin3");
        List<IMMessage> got = items(other);
        // The counts match, so each attachment arrived as its own message, and the loop below
        // pairs them by index in send order.
        assertEquals(sent.size(), got.size());
        for (int i = 0; i < sent.size(); i++) {
            MsgAttachment back = got.get(i).getAttachment();
            assertEquals(sent.get(i).getClass(), back.getClass());
            // Both sides are compared as parsed JSON objects, so key order in toJson output does
            // not matter, only the keys and values.
            assertEquals(JSON.parseObject(sent.get(i).toJson(false)), JSON.parseObject(back.toJson(false)));
        }
        // MsgViewHolderFactory picks the view holder from the attachment's class. Each index here
        // is the attachment at the same position in sent.
        assertTrue(MsgViewHolderFactory.create(adapter(other), got.get(0)) instanceof MsgViewHolderCard);
        assertTrue(MsgViewHolderFactory.create(adapter(other), got.get(1)) instanceof MsgViewHolderAliRedPacket);
        assertTrue(MsgViewHolderFactory.create(adapter(other), got.get(2)) instanceof MsgViewHolderOpenAliRedPacket);
        assertTrue(MsgViewHolderFactory.create(adapter(other), got.get(3)) instanceof MsgViewHolderShareApp);
        assertTrue(MsgViewHolderFactory.create(adapter(other), got.get(4)) instanceof MsgViewHolderShareLink);
        assertTrue(MsgViewHolderFactory.create(adapter(other), got.get(5)) instanceof MsgViewHolderShake);
        assertTrue(MsgViewHolderFactory.create(adapter(other), got.get(8)) instanceof MsgViewHolderDefCustom);
        List<String> shown = shown(other);
        // The shake row's text carries its content; the whole list is printed if the check fails.
        assertTrue(shown.toString(), shown.contains(" 抖一抖 来玩"));
        assertTrue(shown.toString(), shown.contains("{\"url\":\"https://cdn.example/i\"}"));
    }

    @Test
    public void openedPacketNoticeOfAnOlderSenderWithoutDoneCountOrStatusIsShownAsANotice() {
        NIMClient.addUser("kim6", "Kim", null);
        NIMClient.addUser("lou6", "Lou", null);
        login("kim6");
        // An attachment written by hand as raw JSON of type 10 that holds only the three ids, with
        // no count or status fields.
        MsgAttachment older = new MsgAttachment() {
            public String toJson(boolean send) {
                return "{\"type\":10,\"data\":{\"sendPacketId\":\"lou6\",\"openPacketId\":\"kim6\",\"redPacketId\":\"rp6\"}}";
            }
        };
        assertTrue(fragment(open(false, "lou6")).sendMessage(MessageBuilder.createCustomMessage("lou6", SessionTypeEnum.P2P, "push", older)));

        login("lou6");
        MessageActivity other = open(false, "kim6");
        // The receiver's parser still maps it to AliRedPacketOpenedAttachment despite the missing
        // fields, and the row shows a one-line notice naming Kim.
        assertTrue(items(other).get(0).getAttachment() instanceof AliRedPacketOpenedAttachment);
        assertEquals(Arrays.asList("Kim领取了你的支红包"), shown(other));
    }

    @Test
    public void actionGetsItsOwnRequestCodeBackAndSendsItsMessage() {
        login("gina4");
        NIMClient.addUser("hank4", "Hank", null);
        MessageActivity session = open(false, "hank4");
        // Opens the more-functions panel. Its first child is expected to be the tip action's
        // label.
        session.findViewById(R.id.buttonMoreFuntionInText).performClick();
        LinearLayout actions = (LinearLayout) session.findViewById(R.id.actionsLayout);
        assertEquals(View.VISIBLE, actions.getVisibility());
        TextView tip = (TextView) actions.getChildAt(0);
        assertEquals(session.getString(R.string.input_panel_tip), tip.getText().toString());
        tip.performClick();

        ShadowActivity.IntentForResult started = shadowOf(session).getNextStartedActivityForResult();
        // The request code is (1 << 8) + 6 = 256 + 6 = 262. The action must get this same code
        // back for the result to reach it.
        assertEquals((1 << 8) + 6, started.requestCode);
        ContactSelectActivity picker = Robolectric.buildActivity(ContactSelectActivity.class, started.intent).setup().get();
        ListView contacts = (ListView) picker.findViewById(R.id.contact_list_view);
        // Checks the row whose item text is Hank. The item is found by its text, not by its
        // position in the list.
        for (int i = 0; i < contacts.getCount(); i++) {
            if ("Hank".equals(contacts.getItemAtPosition(i).toString())) {
                contacts.setItemChecked(i, true);
            }
        }
        picker.findViewById(R.id.btnSelect).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Feeds the picker's result intent to the session under the started intent, so the session
        // sees the request code 262. Idling then runs the send the action posts.
        shadowOf(session).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The card's row shows Hank's nick, and the attachment carries hank4's account id.
        assertEquals(Arrays.asList("Hank"), shown(session));
        CardAttachment card = (CardAttachment) items(session).get(0).getAttachment();
        assertEquals("hank4", card.getAccid());
    }

    private static void send(MessageActivity session, String text) {
        ((EditText) session.findViewById(R.id.editTextMessage)).setText(text);
        session.findViewById(R.id.buttonSendMessage).performClick();
        // Without idling, work the send posts to the main looper would not have run when the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MessageFragment fragment(MessageActivity session) {
        // The fragment is looked up in message_fragment_container and cast. A null result or
        // another fragment type fails the caller.
        return (MessageFragment) session.getSupportFragmentManager().findFragmentById(R.id.message_fragment_container);
    }

    private static BaseMultiItemFetchLoadAdapter adapter(MessageActivity session) {
        return (BaseMultiItemFetchLoadAdapter) ((ListView) session.findViewById(R.id.messageListView)).getAdapter();
    }

    /**
     * Copies the adapter's items by position, in list order. It is empty when the adapter has no
     * items.
     */
    private static List<IMMessage> items(MessageActivity session) {
        List<IMMessage> list = new ArrayList<>();
        for (int i = 0; i < adapter(session).getCount(); i++) {
            list.add(adapter(session).getItem(i));
        }
        return list;
    }

    /** The text each message of the list shows, one entry a message. */
    private static List<String> shown(MessageActivity session) {
        ListView listView = (ListView) session.findViewById(R.id.messageListView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter(session).getCount(); i++) {
            // Every row is built with a null convertView, so all messages are rendered, not just
            // those the ListView has laid out.
            texts.add(Screen.text(adapter(session).getView(i, null, listView), ""));
        }
        return texts;
    }

}
