/*
 * Robolectric tests that drive the favourites feature through the app's screens against the
 * StandIn server. Favourites are collected from a chat by long press and the "收藏" menu item, or
 * saved directly with CollectionHelper. Each test then waits until the StandIn query
 * /__standin/collect lists them for its account, and opens CollectionActivity to check the rows,
 * detail screens, forwarding, sending into a session through CollectionActivity2, and deletion.
 * The helpers choose, pick, tap and sendFavourite script the menu dialog, the contact picker and
 * the session's "+" panel. They hand each picker's result back by hand with receiveResult.
 */
package com.zenvora.chat.contact;

import static com.zenvora.chat.login.Steps.login;
import static com.zenvora.chat.login.Steps.open;
import static com.zenvora.chat.login.Steps.waitFor;
import static com.zenvora.chat.login.Steps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvora.chat.R;
import com.zenvora.chat.Screen;
import com.zenvora.chat.StandIn;
import com.zenvora.chat.contact.activity.CollectDetailsActivity;
import com.zenvora.chat.contact.activity.CollectionActivity;
import com.zenvora.chat.contact.activity.CollectionActivity2;
import com.zenvora.chat.login.LoginActivity;
import com.zenvora.chat.main.activity.MainActivity;
import com.zenvora.chat.main.activity.ShareActivity;
import com.zenvora.chat.main.activity.ShareDetailActivity;
import com.zenvora.chat.session.extension.CardAttachment;
import com.zenvora.chat.session.extension.ShareAppAttachment;
import com.zenvora.chat.session.extension.ShareLinkAttachment;
import com.zenvora.chat.uikit.business.dao.CollectionDao;
import com.zenvora.chat.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.zenvora.chat.uikit.business.dao.CollectionHelper;
import com.zenvora.chat.uikit.business.dao.CollectionListBean;
import com.zenvora.chat.uikit.business.session.activity.MessageActivity;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/** A favourite from the app's start: saved, listed, opened, forwarded, sent into a chat, deleted. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    /**
     * Mixes non-ASCII text, spaces, an ampersand and a percent sign; the tests compare it for
     * equality after the list row, the detail screen, the share intent and a sent message, so any
     * step that re-encodes these characters fails them.
     */
    private static final String TEXT = "你好 & 收藏 100%";

    @BeforeClass
    public static void server() {
        // Runs once before every test of the class; the tests then read and steer the server
        // through StandIn.call on paths under /__standin.
        StandIn.start();
    }

    /** Taps the item of that title in the latest list dialog (CustomAlertDialog). */
    public static void choose(String title) {
        // Works on whichever dialog was shown last, so it must run right after the long press or
        // long click that opened the menu.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The menu's list is not looked up by id; find walks the dialog's view tree for it.
        ListView list = find(dialog.getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            // Matches only when the adapter's item itself equals the title string, so a menu whose
            // items are not plain strings never matches.
            if (title.equals(list.getItemAtPosition(i))) {
                // With a null view, this still calls the list's item-click listener with position
                // and id both set to i.
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("no item " + title);
    }

    /**
     * Depth-first search in child order: a ListView is returned without looking inside it, the
     * first one found in any subtree wins, and null means none.
     */
    private static ListView find(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = find(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    private static View row(Activity screen) {
        return row(screen, 0);
    }

    /**
     * Builds a fresh row from the adapter with no view to reuse, so it shows the adapter's data at
     * the moment of the call; clicks on it reach the screen only through listeners the adapter
     * puts on the views it builds.
     */
    private static View row(Activity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.collection_listView);
        return list.getAdapter().getView(position, null, list);
    }

    /** Sends the favourite at that row of the picker into the session through its "收藏" action. */
    private static IMMessage sendFavourite(MessageActivity session, final int position) throws Exception {
        // Opens the "+" panel and taps the action whose label is the input_panel_collect string,
        // which makes the session start the favourites picker for a result.
        tap(session, session.getString(R.string.input_panel_collect));
        ShadowActivity.IntentForResult pick = shadowOf(session).getNextStartedActivityForResult();
        // Building the picker from the session's own intent gives it the extras the session
        // passed.
        final CollectionActivity2 picker = Robolectric.buildActivity(CollectionActivity2.class, pick.intent).setup().get();
        // Rows arrive only after the server answers; for position 1 this waits until the list has
        // at least 2 rows.
        waitFor("the favourites", () -> count(picker) > position);
        row(picker, position).performClick();
        // Robolectric does not pass the picker's result back on its own; this hands its result
        // code and intent to the session as the answer to the same request, and the session sends
        // the message from it.
        shadowOf(session).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The newest entry of the client's message list is the favourite's message only if
        // handling the result sent it before this line.
        return NIMClient.getMessages().get(NIMClient.getMessages().size() - 1);
    }

    /** In the contact picker the screen started for a result: picks the one of that name, hands back the result. */
    public static void pick(Activity screen, String name) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // Also takes the same start off the list of all started screens, so a later
        // getNextStartedActivity returns the screen opened after the pick and not the picker.
        shadowOf(screen).getNextStartedActivity(); // the same start, on the list of all started screens
        ContactSelectActivity picker = Robolectric.buildActivity(ContactSelectActivity.class, started.intent).setup().get();
        ListView contacts = (ListView) picker.findViewById(R.id.contact_list_view);
        for (int i = 0; i < contacts.getCount(); i++) {
            // Checks the row whose item's toString equals name and unchecks every other row, so
            // only one contact is handed back.
            contacts.setItemChecked(i, name.equals(contacts.getItemAtPosition(i).toString()));
        }
        picker.findViewById(R.id.btnSelect).performClick();
        // As in sendFavourite, the picker's result reaches the screen that started it only through
        // this call.
        shadowOf(screen).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void textImageAndLinksOfAChatAreCollectedByLongPressListedNewestFirstAndOpenedButNotACard() throws Exception {
        // fav3_friend sends the messages below into the P2P session with fav3; fav3 then collects
        // them.
        NIMClient.addUser("fav3", "我", null);
        login("fav3_friend");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fav3.png");
        // An empty file is enough for an image message with a real path; the favourite's stored
        // image is compared with this path further down.
        picture.createNewFile();
        ShareLinkAttachment link = new ShareLinkAttachment();
        link.setTitle("链接标题");
        link.setContent("链接 描述");
        link.setWeburl("https://www.example.com/A?b=C");
        ShareLinkAttachment bare = new ShareLinkAttachment(); // a share that came without a description
        bare.setTitle("无描述链接");
        bare.setWeburl("https://www.example.com/bare");
        CardAttachment card = new CardAttachment();
        card.setNick("示例用户");
        MsgService msgs = NIMClient.getService(MsgService.class);
        // The order text, image, described link, bare link, card fixes the rows 0 to 4 of the chat
        // below.
        msgs.sendMessage(MessageBuilder.createTextMessage("fav3", SessionTypeEnum.P2P, TEXT), false);
        msgs.sendMessage(MessageBuilder.createImageMessage("fav3", SessionTypeEnum.P2P, picture), false);
        msgs.sendMessage(MessageBuilder.createCustomMessage("fav3", SessionTypeEnum.P2P, link), false);
        msgs.sendMessage(MessageBuilder.createCustomMessage("fav3", SessionTypeEnum.P2P, bare), false);
        msgs.sendMessage(MessageBuilder.createCustomMessage("fav3", SessionTypeEnum.P2P, "名片", card), false);

        login("fav3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening a chat from the main screen first starts the contact picker; after pick, the
        // next started screen is the session.
        main.findViewById(R.id.main_chat).performClick();
        pick(main, "fav3_friend");
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView messages = (ListView) chat.findViewById(R.id.messageListView);
        for (int i = 0; i < 4; i++) {
            // performLongClick returns true only when a long-click listener took the press, so
            // each of the first four rows has a collect menu.
            assertTrue(messages.getAdapter().getView(i, null, messages).findViewById(R.id.message_item_content).performLongClick());
            choose("收藏");
            final int n = i + 1;
            // Waiting for the server's list to reach i + 1 entries makes each collect finish
            // before the next starts, so the collect times follow the row order.
            waitFor("the favourite on the server", () -> new JSONArray(StandIn.call("/__standin/collect?accid=fav3")).length() == n);
        }
        // The card row is collected by no one: its long press is not handled at all.
        assertFalse(messages.getAdapter().getView(4, null, messages).findViewById(R.id.message_item_content).performLongClick());

        main.findViewById(R.id.main_collection).performClick();
        final CollectionActivity list = Robolectric.buildActivity(CollectionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The list is newest first: row 0 is the bare link collected last, then the described
        // link, the image and the text at row 3.
        waitFor("the favourites", () -> count(list) == 4);
        row(list, 0).performClick();
        // The link opens with its url unchanged, capital letters and query included.
        assertEquals("https://www.example.com/bare", shadowOf(list).getNextStartedActivity().getStringExtra("url"));
        assertTrue(Screen.text(row(list, 1), "\n").contains("链接 描述"));
        row(list, 1).performClick();
        assertEquals("https://www.example.com/A?b=C", shadowOf(list).getNextStartedActivity().getStringExtra("url"));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.iv_image1).getVisibility());
        row(list, 2).performClick();
        Activity image = Robolectric.buildActivity(CollectDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, image.findViewById(R.id.iv_image).getVisibility());
        CollectionListBean bean = (CollectionListBean) image.getIntent().getSerializableExtra("collection_bean");
        // The stored image path comes URL-encoded; decoding it as UTF-8 gives back the file's
        // path.
        assertEquals(picture.getPath(), URLDecoder.decode(bean.getImage(), "UTF-8"));
        assertTrue(Screen.text(row(list, 3), "\n").contains(TEXT));
        row(list, 3).performClick();
        assertTrue(Screen.text(Robolectric.buildActivity(CollectDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get()).contains(TEXT));
    }

    /** Taps the last message of the session. */
    private static Intent openLast(MessageActivity session) {
        ListView list = (ListView) session.findViewById(R.id.messageListView);
        // Builds the last row from the adapter and clicks its content view; the return is whatever
        // screen that click started.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.message_item_content).performClick();
        return shadowOf(session).getNextStartedActivity();
    }

    @Test
    public void linkAndAppFavouritesGoIntoAChatAsShareMessagesThatOpenTheirPages() throws Exception {
        login("fav2");
        NIMClient.addUser("fav_friend2", "朋友2", null);
        // The sign-in screen serves only as the Context the CollectionHelper calls save from.
        Activity app = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first save passes 5 with a url, a description and a title; the second passes 4 with
        // a download url and an app name, and a later time.
        new CollectionHelper(app, 5, "2026-01-02 10:00:00", "https://www.example.com/A?b=C", "链接 描述", "fav2",
                null, null, "链接标题", null, null, null);
        new CollectionHelper(app, 4, "2026-01-02 10:00:01", "https://dl.example/app", "应用 描述", "fav2",
                null, null, null, null, "小游戏", null);
        // Waits only for the second save's time string to show up on the server.
        waitFor("the saves", () -> StandIn.call("/__standin/collect?accid=fav2").contains("10:00:01"));
        MessageActivity session = open(false, "fav_friend2");

        // With the list newest first, picker row 1 is the link saved first and row 0 the app saved
        // second.
        ShareLinkAttachment link = (ShareLinkAttachment) sendFavourite(session, 1).getAttachment();
        assertEquals("链接标题", link.getTitle());
        assertEquals("链接 描述", link.getContent());
        assertEquals("https://www.example.com/A?b=C", openLast(session).getStringExtra("url"));

        ShareAppAttachment game = (ShareAppAttachment) sendFavourite(session, 0).getAttachment();
        assertEquals("小游戏", game.getAppname());
        Intent detail = openLast(session);
        assertEquals(ShareDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("https://dl.example/app", detail.getStringExtra("download_url"));
    }

    private static int count(Activity screen) {
        return ((ListView) screen.findViewById(R.id.collection_listView)).getAdapter().getCount();
    }

    @Test
    public void favouritesOpenedWhileTheServerFailsSayThatTheNetworkFailed() throws Exception {
        login("fav4");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Makes the server fail the path the list loads from before the list screen opens, so its
        // first load fails.
        StandIn.call("/__standin/fail?path=/g2/collect/select");
        main.findViewById(R.id.main_collection).performClick();
        CollectionActivity list = Robolectric.buildActivity(CollectionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitForToast("网络异常，请稍后重试");
        // After the failure the list stays empty instead of keeping stale rows.
        assertEquals(0, count(list));
    }

    @Test
    public void favouriteIsSavedListedOpenedForwardedSentIntoAChatAndDeleted() throws Exception {
        login("fav1");
        NIMClient.addUser("fav_friend", "朋友", null);
        Activity app = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The same string is the save's time and the key this test searches the server's list for.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        new CollectionHelper(app, 1, time, null, TEXT, "fav1", null, null, null, null, null, null);
        // The toast is checked without waiting, so it has to appear while the CollectionHelper
        // call runs, even though the server save is waited for next.
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        waitFor("the save", () -> StandIn.call("/__standin/collect?accid=fav1").contains(time));

        // Built without an intent, as the list screen needs none to load.
        final CollectionActivity list = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        waitFor("the list", () -> count(list) == 1);
        assertTrue(Screen.text(row(list), "\n").contains(TEXT));
        // A favourite saved now is labelled "今天" in its row.
        assertTrue(Screen.text(row(list), "\n").contains("今天"));

        row(list).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertTrue(Screen.text(Robolectric.buildActivity(CollectDetailsActivity.class, detail).setup().get()).contains(TEXT));

        row(list).performLongClick();
        choose("转发");
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(TEXT, share.getStringExtra("text_content"));

        // Sends the only favourite, row 0, into a new P2P session with fav_friend.
        IMMessage sent = sendFavourite(open(false, "fav_friend"), 0);
        assertEquals("fav_friend", sent.getSessionId());
        assertEquals(TEXT, sent.getContent());

        row(list).performLongClick();
        choose("删除");
        // Deletion is checked in three places: the screen's list, the server's list and the local
        // CollectionDao table.
        waitFor("the delete", () -> count(list) == 0);
        assertEquals("[]", StandIn.call("/__standin/collect?accid=fav1"));
        assertTrue(new CollectionDao(app).findAll().isEmpty());
    }

    /** Taps the action of that title in the session's "+" panel. */
    public static void tap(Activity session, String title) {
        // The panel has to be opened before its actions are looked up; every child of
        // actionsLayout is taken as a TextView and matched by its label.
        session.findViewById(R.id.buttonMoreFuntionInText).performClick();
        ViewGroup actions = (ViewGroup) session.findViewById(R.id.actionsLayout);
        for (int i = 0; i < actions.getChildCount(); i++) {
            if (title.equals(((TextView) actions.getChildAt(i)).getText().toString())) {
                actions.getChildAt(i).performClick();
                return;
            }
        }
        fail("no action " + title);
    }
}
