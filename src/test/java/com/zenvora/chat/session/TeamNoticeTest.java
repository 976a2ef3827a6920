/*
 * Covers two flows outside plain text: publishing a team notice through TeamNotificationActivity,
 * and tapping a card message to open the profile it names. The notice is written in its own
 * activity started for a result, and that activity's result code and intent are then fed back to
 * the team chat, which sends the message. The card is sent straight through MsgService, so only
 * the receiving chat's row and its click are under test.
 */
package com.zenvora.chat.session;

import static com.zenvora.chat.contact.CollectionTest.tap;
import static com.zenvora.chat.login.Steps.login;
import static com.zenvora.chat.login.Steps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvora.chat.R;
import com.zenvora.chat.Screen;
import com.zenvora.chat.StandIn;
import com.zenvora.chat.contact.activity.UserProfileActivity;
import com.zenvora.chat.session.activity.TeamNotificationActivity;
import com.zenvora.chat.session.extension.CardAttachment;
import com.zenvora.chat.uikit.business.session.activity.MessageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


/** The team notice ("@所有人") and a card message that opens its user's profile. */
@RunWith(RobolectricTestRunner.class)
public class TeamNoticeTest {

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    @Test
    public void teamNoticeIsPublishedToEveryone() {
        login("notice_boss");
        NIMClient.addTeam("t_notice", "公告群", "notice_boss", "notice_member");
        MessageActivity team = open(true, "t_notice");
        // Tapping the notice entry starts TeamNotificationActivity for a result. That intent is
        // rebuilt into a real activity so its input and save button can be used.
        tap(team, team.getString(R.string.team_notification));
        ShadowActivity.IntentForResult started = shadowOf(team).getNextStartedActivityForResult();
        TeamNotificationActivity notice = Robolectric.buildActivity(TeamNotificationActivity.class, started.intent).setup().get();
        ((EditText) notice.findViewById(R.id.team_notification_edit_text)).setText("明天十点开会");
        notice.findViewById(R.id.action_bar_right_clickable_textview).performClick();
        // Passes on whatever result the notice screen set, so the send happens only if that screen
        // really finished with a result.
        shadowOf(team).receiveResult(started.intent, shadowOf(notice).getResultCode(), shadowOf(notice).getResultIntent());

        IMMessage sent = NIMClient.getMessages().get(NIMClient.getMessages().size() - 1);
        assertEquals(SessionTypeEnum.Team, sent.getSessionType());
        assertEquals("t_notice", sent.getSessionId());
        // The team message is the notice text with a line that addresses everyone put in front of
        // it.
        assertEquals("@所有人\n明天十点开会", sent.getContent());
    }

    @Test
    public void cardMessageOpensTheProfileOfItsUser() {
        login("card_from");
        NIMClient.addUser("card_to", "名片上的人", null);
        CardAttachment card = new CardAttachment();
        card.setNick("名片上的人");
        card.setAccid("card_to");
        // The false argument is the resend flag of MsgService.sendMessage. The message is sent as
        // card_from without going through the UI.
        NIMClient.getService(MsgService.class).sendMessage(
                MessageBuilder.createCustomMessage("card_to", SessionTypeEnum.P2P, "名片上的人", card), false);

        MessageActivity session = open(false, "card_to");
        ListView list = (ListView) session.findViewById(R.id.messageListView);
        // Clicks the content area of row 0, the card, in a freshly built row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.message_item_content).performClick();
        Intent profile = shadowOf(session).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        String shown = Screen.text(Robolectric.buildActivity(UserProfileActivity.class, profile).setup().get());
        // The profile screen's text must open with the account line for card_to.
        assertTrue(shown, shown.startsWith("帐号：card_to"));
    }
}
