/*
 * Exercises the shake feature from the message input panel: a confirm dialog sends a
 * ShakeAttachment, and the receiver's app starts ShakeChatActivity. lastShake reads the newest
 * message NIMClient holds and casts its attachment, so it must only be called right after a shake
 * was sent. shakeScreen drains the application's queue of started activities until it meets a
 * ShakeChatActivity intent, dropping any other intents on the way. Tests log in as sender and then
 * as receivers to check who got the alert.
 */
package com.zenvora.chat.session;

import static com.zenvora.chat.contact.CollectionTest.tap;
import static com.zenvora.chat.login.Steps.login;
import static com.zenvora.chat.login.Steps.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvora.chat.R;
import com.zenvora.chat.Screen;
import com.zenvora.chat.StandIn;
import com.zenvora.chat.Util.RxDialogShake;
import com.zenvora.chat.main.activity.ShakeChatActivity;
import com.zenvora.chat.session.extension.ShakeAttachment;
import com.zenvora.chat.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.zenvora.chat.uikit.business.session.activity.MessageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/** "抖一抖": sent from a session, it opens the receiver's ShakeChatActivity; team rights; cool-down. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    private static ShakeAttachment lastShake() {
        // Reads the last message in the list. An empty list throws, and a non-shake attachment
        // fails the cast.
        IMMessage m = NIMClient.getMessages().get(NIMClient.getMessages().size() - 1);
        return (ShakeAttachment) m.getAttachment();
    }

    /** The ShakeChatActivity the app started for this user, if any. */
    private static Intent shakeScreen() {
        Intent next;
        // Each call consumes the intents it reads, so the same shake intent cannot be found twice.
        // It returns null once the queue is empty.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (ShakeChatActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void shakeReachesTheOtherSideAndASecondWaitsForTheCoolDown() {
        login("shaker1");
        NIMClient.addUser("shaker1", "摇人的", null);
        NIMClient.addUser("shaken1", "被摇的", null);
        MessageActivity session = open(false, "shaken1");
        String shake = session.getString(R.string.input_panel_shake);

        tap(session, shake);
        RxDialogShake dialog = (RxDialogShake) ShadowDialog.getLatestDialog();
        dialog.getmEdit().setText("在吗");
        dialog.findViewById(R.id.rx_dialog_shake_sure).performClick();
        assertEquals("在吗", lastShake().getContent());
        // A P2P shake is expected to carry notifyAll 1, unlike the team case below, which names
        // its members.
        assertEquals(1, lastShake().getNotifyAll());

        tap(session, shake);
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        // The second tap inside the cool-down shows a wait dialog instead. The pattern accepts 59
        // or 60 seconds, since the countdown may already have ticked once.
        assertTrue(shadowOf(wait).getMessage().toString().matches("请(59|60)秒之后再发起“抖一抖”"));
        int sent = NIMClient.getMessages().size();
        // The message count is taken before idling, so a send posted to the looper would still be
        // caught as an extra message.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, NIMClient.getMessages().size());

        login("shaken1");
        Intent alert = shakeScreen();
        Activity screen = Robolectric.buildActivity(ShakeChatActivity.class, alert).setup().get();
        String shown = Screen.text(screen);
        assertTrue(shown, shown.contains("摇人的") && shown.contains("在吗"));
        // The start-chat button leads from the alert into a MessageActivity.
        screen.findViewById(R.id.llt_start_chat).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void inATeamOnlyTheCreatorShakesAndOnlyThePickedMembersAreAlerted() {
        // boss2 is the first member given to addTeam. other2 and picked2 are plain members.
        NIMClient.addTeam("t_shake", "摇群", "boss2", "picked2", "other2");
        login("other2");
        tap(open(true, "t_shake"), "抖一抖");
        // A plain member's tap gets only this toast and no dialog.
        assertEquals("只有群主、管理员可以抖一抖", ShadowToast.getTextOfLatestToast());

        login("boss2");
        MessageActivity session = open(true, "t_shake");
        tap(session, "抖一抖");
        RxDialogShake dialog = (RxDialogShake) ShadowDialog.getLatestDialog();
        dialog.getLltSendGroup().performClick();
        ShadowActivity.IntentForResult pick = shadowOf(session).getNextStartedActivityForResult();
        // The member picker is started with request code 32, and the result below is fed back
        // under it.
        assertEquals(32, pick.requestCode);
        shadowOf(session).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                ContactSelectActivity.RESULT_DATA, new ArrayList<>(Collections.singletonList("picked2"))));
        // The count label reads (1人) after exactly one account, picked2, came back from the
        // picker.
        assertEquals("(1人)", dialog.getTvNumber().getText().toString());
        dialog.findViewById(R.id.rx_dialog_shake_sure).performClick();
        assertArrayEquals(new String[]{"picked2"}, lastShake().getMemberList());

        login("other2");
        // Only picked2 gets a ShakeChatActivity; other2's queue holds none.
        assertNull(shakeScreen());
        login("picked2");
        assertTrue(shakeScreen() != null);
    }

    @Test
    public void inATeamNotYetInTheLocalCacheTheShakeOpensWithItsMemberPicker() {
        login("shaker3");
        // t_not_synced3 was never added with addTeam, yet the dialog still opens with its
        // send-to-group row visible.
        tap(open(true, "t_not_synced3"), "抖一抖");
        RxDialogShake dialog = (RxDialogShake) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.getLltSendGroup().getVisibility());
    }
}
