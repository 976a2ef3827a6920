/*
 * Checks that a team QR code inside a chat picture leads to joining the team. sendQr draws the
 * code into a PNG and sends it as an image message, scan opens that row in the picture viewer and
 * picks the recognize-QR menu item, and joinScreen waits until the join screen has loaded the
 * team. One test runs a full cycle: a first scan joins the team, a second shows the member's label
 * and opens the chat, and a code for a team never created ends in a toast.
 */
package com.zenvora.chat.team;

import static com.zenvora.chat.contact.CollectionTest.choose;
import static com.zenvora.chat.login.Steps.login;
import static com.zenvora.chat.login.Steps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.yanxuwen.dragview.DragViewActivity;
import com.zenvora.chat.R;
import com.zenvora.chat.Screen;
import com.zenvora.chat.StandIn;
import com.zenvora.chat.login.Steps;
import com.zenvora.chat.team.activity.AdvancedTeamJoinActivity;
import com.zenvora.chat.uikit.business.session.activity.MessageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** A team's QR code in a chat picture: the join screen, joining, the team chat. */
@RunWith(RobolectricTestRunner.class)
public class TeamJoinTest {

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    /** lee sends mia a picture holding the QR code of that text. */
    private static void sendQr(String text) throws Exception {
        // Encodes the text into a 200 by 200 module matrix and copies it pixel by pixel, black for
        // set modules, into a bitmap of the same size.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The file is named by the text's hash, so the two QR texts in the test write separate
        // files in the cache directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), text.hashCode() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Goes to mia6 from whoever is logged in, lee6 in the test, without the chat UI. Each call
        // adds one row in send order.
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createImageMessage("mia6", SessionTypeEnum.P2P, file), false);
    }

    /** In the chat's picture viewer of that row: long press, 识别图中二维码. */
    private static void scan(MessageActivity chat, int row) throws Exception {
        ListView rows = (ListView) chat.findViewById(R.id.messageListView);
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.message_item_content).performClick();
        // The row click starts DragViewActivity, and the long press on its image view opens the
        // menu that choose then answers.
        Steps.next(DragViewActivity.class).findViewById(R.id.dragview).performLongClick();
        choose("识别图中二维码");
    }

    private static AdvancedTeamJoinActivity joinScreen() throws Exception {
        final AdvancedTeamJoinActivity join = Steps.waitForScreen(AdvancedTeamJoinActivity.class);
        // The join button is visible only once the team is shown, so the caller never reads a
        // half-filled screen.
        Steps.waitFor("the team", () -> join.findViewById(R.id.team_join).getVisibility() == View.VISIBLE);
        return join;
    }

    @Test
    public void teamQrPictureLeadsToTheJoinScreenWhichJoinsAndOpensTheTeamChat() throws Exception {
        login("lee6");
        NIMClient.addUser("mia6", "Mia", null);
        // team6 is created with lee6 alone. no_team6 is never created, so the second code points
        // at a team that does not exist.
        NIMClient.addTeam("team6", "Team Six", "lee6");
        sendQr("https://chat.example/v2/jump/g/team6");
        sendQr("https://chat.example/v2/jump/g/no_team6");

        login("mia6");
        MessageActivity p2p = open(false, "lee6");
        scan(p2p, 0);
        AdvancedTeamJoinActivity join = joinScreen();
        // Before joining, the screen shows the team's name, its id and the label for joining.
        assertTrue(Screen.text(join).startsWith("Team Six\n群号：team6\n加入群聊"));
        Steps.tap(join, R.id.team_join);
        MessageActivity team = Steps.waitForScreen(MessageActivity.class);
        assertEquals("Team Six", Screen.text(team.findViewById(R.id.message_activity_title), ""));
        Steps.type(team, R.id.editTextMessage, "hi team");
        Steps.tap(team, R.id.buttonSendMessage);

        login("lee6");
        assertTrue(Screen.text(open(true, "team6")).contains("hi team"));

        // mia6 is now a member, so scanning the same picture shows the label for entering, and the
        // tap opens the chat that already holds her text.
        login("mia6");
        scan(p2p, 0);
        join = joinScreen();
        assertTrue(Screen.text(join).startsWith("Team Six\n群号：team6\n进入群聊"));
        Steps.tap(join, R.id.team_join);
        assertTrue(Screen.text(Steps.next(MessageActivity.class)).contains("hi team"));

        // Row 1 holds the code for no_team6, which ends in the toast saying the team does not
        // exist instead of a join screen.
        scan(p2p, 1);
        Steps.waitForToast("群不存在");
    }
}
