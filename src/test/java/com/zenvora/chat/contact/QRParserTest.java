/*
 * Robolectric tests that feed scanned text to QRParserImpl and check which screen the app starts
 * for it. scan runs the parser and then runs the main looper, so work posted there runs. It then
 * returns the next started intent, or null when none was started. Each test gets a fresh sign-in
 * screen as the parser's Context, and accounts and teams the parser looks up are added to the
 * client first.
 */
package com.zenvora.chat.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.netease.nimlib.sdk.NIMClient;
import com.zenvora.chat.StandIn;
import com.zenvora.chat.Util.RxDialogSure;
import com.zenvora.chat.contact.QRHandler.QRParserImpl;
import com.zenvora.chat.contact.activity.ActivityWebView;
import com.zenvora.chat.contact.activity.AddFriendActivity;
import com.zenvora.chat.contact.activity.UserProfileActivity;
import com.zenvora.chat.login.LoginActivity;
import com.zenvora.chat.team.activity.AdvancedTeamJoinActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Scanned text goes through the QR handler chain, each kind to its own screen. */
@RunWith(RobolectricTestRunner.class)
public class QRParserTest {

    private Activity activity;

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    @Before
    public void open() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private Intent scan(String text) {
        QRParserImpl.getInstance(activity).parser(text);
        ShadowLooper.idleMainLooper();
        // Null here means the scan opened no screen.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachKindOfTextGoesToItsScreen() {
        // A bare phone number leads to adding a friend, with the number passed on as phoneNum.
        Intent phone = scan("13812345678");
        assertEquals(AddFriendActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals("13812345678", phone.getStringExtra("phoneNum"));

        NIMClient.addUser("qr_friend", "扫码好友", null);
        // A jump link with p and an account id opens that user's profile; the user has to exist in
        // the client first.
        Intent user = scan("https://chat.example/v2/jump/p/qr_friend");
        assertEquals(UserProfileActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("qr_friend", user.getStringExtra("account"));

        NIMClient.addTeam("t_qr", "扫码群", "qr_friend");
        Intent team = scan("https://chat.example/v2/jump/g/t_qr");
        assertEquals(AdvancedTeamJoinActivity.class.getName(), team.getComponent().getClassName());
        assertEquals("t_qr", team.getStringExtra("EXTRA_ID"));

        // Any other URL opens in the web view, passed on unchanged, letter case included.
        Intent url = scan("https://www.example.com/Path?Key=Value");
        assertEquals(ActivityWebView.class.getName(), url.getComponent().getClassName());
        assertEquals("https://www.example.com/Path?Key=Value", url.getStringExtra("url"));
    }

    @Test
    public void unknownTeamAndPlainTextAreShownNotOpened() {
        // A jump link to a team the client does not know opens nothing and only shows a toast.
        assertNull(scan("https://chat.example/v2/jump/g/no_such_team"));
        assertEquals("群不存在", ShadowToast.getTextOfLatestToast());

        // Plain text opens no screen; a RxDialogSure shows it as it was scanned, and its sure
        // button closes the dialog.
        assertNull(scan("只是一段文字"));
        RxDialogSure sure = (RxDialogSure) ShadowDialog.getLatestDialog();
        assertEquals("只是一段文字", sure.getContentView().getText().toString());
        sure.getSureView().performClick();
        assertFalse(sure.isShowing());
    }
}
