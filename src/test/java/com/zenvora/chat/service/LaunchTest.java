/*
 * Starts LaunchActivity with share intents built by share(), an app id plus a share type and
 * content extras. It then checks that the activity forwards to ShareActivity with the app name and
 * icons StandIn has registered for that app. It must instead show its return page when the app is
 * unknown, the extras are missing, or the lookup fails. The last test sends a text share and a
 * link share to a friend, checks that a cancelled pick sends nothing, and forwards a saved
 * favourite into a team. It uses the CollectionTest pick and choose helpers for the chat picker
 * and the long-press menu. StandIn's app registration is set once for the class and shared by
 * every test.
 */
package com.zenvora.chat.service;

import static com.zenvora.chat.contact.CollectionTest.choose;
import static com.zenvora.chat.contact.CollectionTest.pick;
import static com.zenvora.chat.login.Steps.login;
import static com.zenvora.chat.login.Steps.started;
import static com.zenvora.chat.login.Steps.waitFor;
import static com.zenvora.chat.login.Steps.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.zenvora.chat.R;
import com.zenvora.chat.Screen;
import com.zenvora.chat.StandIn;
import com.zenvora.chat.contact.activity.ActivityWebView;
import com.zenvora.chat.contact.activity.CollectionActivity;
import com.zenvora.chat.main.activity.MainActivity;
import com.zenvora.chat.main.activity.ShareActivity;
import com.zenvora.chat.main.activity.ShareDetailActivity;
import com.zenvora.chat.uikit.business.dao.CollectionHelper;
import com.zenvora.chat.uikit.business.session.activity.MessageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A share from another app: its app is looked up on the server, then the share screen opens. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
        // Registers app key game7 with a percent-encoded name and two icons; the first test
        // expects this name and the second icon as ShareActivity extras.
        StandIn.call("/__standin/shareapp?app_key=game7&app_name=%E5%B0%8F%E6%B8%B8%E6%88%8F&icon_a=https://cdn.example/a.png&icon_b=https://cdn.example/b.png");
    }

    private static Intent share(String appId, String text) {
        // A minimal text share; callers add or override extras, as the link share does by
        // replacing share_type.
        return new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)
                .putExtra("appId", appId).putExtra("share_type", "t_text").putExtra("text_content", text)
                .putExtra("cj_object_msg_sence", 0);
    }

    /** The share screen that LaunchActivity goes on to, once the share's app is looked up. */
    private static Intent shareScreen(Intent share) throws Exception {
        // setup runs the activity through create, start and resume; started then waits for the
        // ShareActivity intent it forwards to.
        Robolectric.buildActivity(LaunchActivity.class, share).setup();
        return started(ShareActivity.class);
    }

    @Test
    public void shareOfARegisteredAppReachesTheShareScreenAgainOnANewIntent() throws Exception {
        login("share1");
        // The controller is kept so the same LaunchActivity instance can receive a new intent
        // later.
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, share("game7", "第一次"));
        controller.setup();
        Intent first = started(ShareActivity.class);
        assertEquals("小游戏", first.getStringExtra("app_name"));
        assertEquals("https://cdn.example/b.png", first.getStringExtra("icon_b"));
        assertEquals("第一次", first.getStringExtra("text_content"));

        // A second share delivered to the running activity must reach the share screen again,
        // carrying the new text.
        controller.newIntent(share("game7", "第二次"));
        assertEquals("第二次", started(ShareActivity.class).getStringExtra("text_content"));
    }

    @Test
    public void shareOfAnUnknownAppShowsTheReturnPage() throws Exception {
        login("share2");
        final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, share("nobody", "x")).setup().get();
        // The return page is the layout_launch view turning VISIBLE; its return button must finish
        // the activity.
        waitFor("the return page", () -> launch.findViewById(R.id.layout_launch).getVisibility() == View.VISIBLE);
        launch.findViewById(R.id.bt_return).performClick();
        assertTrue(launch.isFinishing());
    }

    @Test
    public void aLaunchWithoutExtrasShowsTheReturnPage() throws Exception {
        login("share4");
        final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)).setup().get();
        waitFor("the return page", () -> launch.findViewById(R.id.layout_launch).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aShareWhoseLookupGetsNoAnswerShowsTheReturnPage() throws Exception {
        login("share5");
        // StandIn is set to fail the app lookup path, so even a registered app falls back to the
        // return page.
        StandIn.call("/__standin/fail?path=/g1/share/app/get");
        final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, share("game7", "x")).setup().get();
        waitFor("the return page", () -> launch.findViewById(R.id.layout_launch).getVisibility() == View.VISIBLE);
    }

    /** On the share screen: sends to name (a friend or a team, as to says); the chat it opens then. */
    private static MessageActivity sendTo(Intent share, int to, String name) throws Exception {
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        // to is the id of the share-to-friend or share-to-team button; pick then chooses the given
        // name in the picker.
        screen.findViewById(to).performClick();
        pick(screen, name);
        return waitForScreen(MessageActivity.class);
    }

    /** What the chat's last message shows. */
    private static View last(MessageActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.messageListView);
        // Builds the last row fresh through the adapter, using the list's current count.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    @Test
    public void sharesAndAForwardedFavouriteGoIntoTheChosenChats() throws Exception {
        NIMClient.addUser("share3_friend", "分享好友", null);
        NIMClient.addTeam("share3_team", "分享群", "share3", "share3_friend");
        login("share3");

        // a share picked for nobody sends nothing
        ShareActivity cancelled = Robolectric.buildActivity(ShareActivity.class, shareScreen(share("game7", "不发"))).setup().get();
        int sent = NIMClient.getMessages().size();
        cancelled.findViewById(R.id.share_to_friend).performClick();
        // The picker is cancelled by returning RESULT_CANCELED with no data to the intent it was
        // started with.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(cancelled).getNextStartedActivity(); // the picker, off the list of started screens
        // The message count is unchanged, so a cancelled pick sent nothing.
        assertEquals(sent, NIMClient.getMessages().size());

        MessageActivity chat = sendTo(shareScreen(share("game7", "你好")), R.id.share_to_friend, "分享好友");
        assertEquals("你好", Screen.text(last(chat), ""));
        Intent link = share("game7", null).putExtra("share_type", "t_link").putExtra("cj_object_title", "链接标题")
                .putExtra("cj_object_desc", "链接描述").putExtra("game_download_url", "https://www.example.com/l");
        chat = sendTo(shareScreen(link), R.id.share_to_friend, "分享好友");
        // The link bubble shows title, description and app name, each followed by the newline
        // separator.
        assertEquals("链接标题\n链接描述\n小游戏\n", Screen.text(last(chat), "\n"));
        last(chat).findViewById(R.id.message_item_content).performClick();
        // Tapping the link bubble must start a screen whose url extra is the share's download URL.
        assertEquals("https://www.example.com/l", shadowOf(chat).getNextStartedActivity().getStringExtra("url"));

        // a favourite app, forwarded into the team
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Creating the helper is expected to upload the favourite; the wait below checks StandIn's
        // collect record for it.
        new CollectionHelper(main, 4, "2026-01-04 10:00:00", "https://dl.example/g", "游戏描述", "share3", null,
                "https://cdn.example/a.png", "游戏标题", null, "小游戏", null);
        waitFor("the favourite on the server", () -> StandIn.call("/__standin/collect?accid=share3").contains("10:00:00"));
        main.findViewById(R.id.main_collection).performClick();
        final CollectionActivity list = Robolectric.buildActivity(CollectionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.collection_listView);
        // The favourites list loads asynchronously, so this waits until it holds exactly one row.
        waitFor("the favourite", () -> rows.getCount() == 1);
        rows.getAdapter().getView(0, null, rows).performLongClick();
        // Long-pressing the row opens its menu; choosing the forward item starts the share screen
        // that sendTo then drives.
        choose("转发");
        MessageActivity team = sendTo(shadowOf(list).getNextStartedActivity(), R.id.share_to_team, "分享群");
        // The team message shows the favourite's title and description, each followed by a
        // newline.
        assertEquals("游戏标题\n游戏描述\n", Screen.text(last(team), "\n"));
        last(team).findViewById(R.id.message_item_content).performClick();
        Activity detail = Robolectric.buildActivity(ShareDetailActivity.class, shadowOf(team).getNextStartedActivity()).setup().get();
        assertTrue(Screen.text(detail), Screen.text(detail).contains("游戏标题\n游戏描述\n下载"));
        // The detail's download button must open ActivityWebView with the favourite's download URL
        // as its url extra.
        detail.findViewById(R.id.share_detail_download).performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("https://dl.example/g", web.getStringExtra("url"));
    }
}
