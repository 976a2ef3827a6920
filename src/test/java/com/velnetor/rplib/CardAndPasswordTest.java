/*
 * Robolectric tests that drive the payment screens end to end against the StandIn server. Each
 * test starts from a fresh uid, answers the bind-card prompt, walks through the card, identity and
 * pay-password screens, and checks the stored account text through Users.account. Verification
 * codes are read back from the server by phone number. Waits go through the Steps helpers, so the
 * order of steps within each test matters.
 */
package com.velnetor.rplib;

import static com.zenvora.chat.login.Steps.waitFor;
import static com.zenvora.chat.login.Steps.waitForScreen;
import static com.zenvora.chat.login.Steps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.velnetor.rplib.ui.AddCardActivity;
import com.velnetor.rplib.ui.AddCardFirsstActivity;
import com.velnetor.rplib.ui.AddCardSecondActivity;
import com.velnetor.rplib.ui.CheckAuthActivity;
import com.velnetor.rplib.ui.CheckUserInfoActivity;
import com.velnetor.rplib.ui.ResetPwdActivity;
import com.velnetor.rplib.ui.SettingPswdActivity;
import com.velnetor.rplib.ui.ShowDialogActivity;
import com.velnetor.tools.view.floattextview.FloatingLabelTextView;
import com.velnetor.tools.view.passwordview.GridPasswordView;
import com.zenvora.chat.StandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Issue 6: bank cards, real-name information and the pay password, each checked on the stand-in's state. */
@RunWith(RobolectricTestRunner.class)
public class CardAndPasswordTest {

    /**
     * The ID number accepted throughout. 110105199003071230, which differs only in its last digit,
     * is what the second test expects to be refused with id_card_error.
     */
    private static final String ID = "110105199003071239";

    @BeforeClass
    public static void server() {
        // The server is started once for the class. The uids built from System.nanoTime keep each
        // test's account on the server apart from the others.
        StandIn.start();
    }

    @Before
    public void apart() throws InterruptedException {
        Thread.sleep(850); // buttons drop a tap within 800 ms of the last one, the previous test's too
    }

    /**
     * Sets text on floating-label fields, while edit does the same for plain EditTexts. Pick the
     * helper by the view's class, or the cast fails.
     */
    private static void type(Activity a, int id, String text) {
        ((FloatingLabelTextView) a.findViewById(id)).setText(text);
    }

    private static void edit(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A tap a second after the last one (the screens ignore a second tap within 800 ms). */
    private static void tap(Activity a, int id) throws Exception {
        // Unlike a direct performClick, this waits first. Use it for a button tapped soon after
        // another tap.
        Thread.sleep(850);
        a.findViewById(id).performClick();
    }

    /** A fresh user, and the bind-card prompt the SDK opens for it (U0049/U0051), answered left or right. */
    private static Activity prompt(String uid, boolean bindCard) throws Exception {
        // Sets the fresh uid's balance to 0 on the server before the prompt opens.
        StandIn.call("/__standin/rp/balance?uid=" + uid + "&fen=0");
        // This bare activity only launches the prompt. The method returns the prompt activity,
        // which callers then use as the context for starting later screens.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        ShowDialogActivity.start(chat, uid, "t");
        ShowDialogActivity prompt = waitForScreen(ShowDialogActivity.class);
        DialogFragment dialog = (DialogFragment) prompt.getSupportFragmentManager().findFragmentByTag("ShowDialogActivity");
        // tv_right accepts binding a card and tv_left declines; either way, the prompt must
        // finish.
        dialog.getDialog().findViewById(bindCard ? com.velnetor.tools.R.id.tv_right : com.velnetor.tools.R.id.tv_left).performClick();
        assertTrue(prompt.isFinishing());
        return prompt;
    }

    /** Card number, then the code sent to the phone in the verification dialog. */
    private static void bind(Activity step, int button, String phone) throws Exception {
        type(step, R.id.ftv_phone, phone);
        // The button requests a code, and the code dialog appears asynchronously, hence the wait.
        step.findViewById(button).performClick();
        waitFor("the code dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        EditText code = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.cet_code);
        // A wrong code goes in first and must produce the error toast. Then the code the server
        // issued for this phone is entered.
        code.setText("12345");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_next).performClick();
        assertEquals("请输入正确验证码", ShadowToast.getTextOfLatestToast());
        code.setText(StandIn.call("/__standin/code?key=" + phone));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_next).performClick();
        waitFor("the bind", step::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
    }

    @Test
    public void cardsAddedThroughBothStepsThenPasswordSetAndResetWithTheCard() throws Exception {
        String uid = "c" + System.nanoTime();
        Activity chat = prompt(uid, true);
        AddCardActivity add = waitForScreen(AddCardActivity.class);
        // A number that differs from the accepted one only in its last digit must be refused with
        // card_num_error.
        type(add, R.id.ftv_cardno, "6222021000123456780");
        add.findViewById(R.id.btn_next_step1).performClick();
        assertEquals(add.getString(R.string.card_num_error), ShadowToast.getTextOfLatestToast());
        type(add, R.id.ftv_cardno, "6222021000123456781");
        add.findViewById(R.id.btn_next_step1).performClick();
        // The first card goes through AddCardFirsstActivity, which also asks for the name and ID
        // number. The later card goes through AddCardSecondActivity, which asks only for the
        // phone.
        AddCardFirsstActivity first = waitForScreen(AddCardFirsstActivity.class);
        type(first, R.id.ftv_username, "张三");
        type(first, R.id.ftv_identityno, ID);
        bind(first, R.id.btn_next, "13800000001");
        // Binding must also store the real name and then the ID number, in that field order, in
        // the account.
        assertTrue(Users.account(uid), Users.account(uid).contains("\"realName\":\"张三\",\"idCard\":\"" + ID + "\""));

        // no password yet: the pay password is set at once (real-name mode)
        SettingPswdActivity setting = waitForScreen(SettingPswdActivity.class);
        ((GridPasswordView) setting.findViewById(R.id.grid_psd_view)).getEditText().setText("111111");
        tap(setting, R.id.btn_next);
        waitFor("the password", setting::isFinishing);
        assertTrue(Users.account(uid).contains("\"password\":\"111111\""));

        // Started with the stored name, the second card leads straight to AddCardSecondActivity.
        AddCardActivity.start(chat, "张三");
        add = waitForScreen(AddCardActivity.class);
        type(add, R.id.ftv_cardno, "6217002000987654326");
        add.findViewById(R.id.btn_next_step1).performClick();
        bind(waitForScreen(AddCardSecondActivity.class), R.id.btn_next_step2, "13800000002");
        assertTrue(Users.account(uid), Users.account(uid).contains("6217002000987654326"));

        // A reset with a card: the name, the ID number and the bound card's phone, then the code
        // sent to that phone.
        CheckAuthActivity.start(chat);
        CheckAuthActivity check = waitForScreen(CheckAuthActivity.class);
        edit(check, R.id.et_username, "张三");
        edit(check, R.id.et_identity, ID);
        edit(check, R.id.et_userphone, "13800000002");
        check.findViewById(R.id.tv_send_code).performClick();
        // Polls until the server has recorded a code for this phone, because the send request
        // completes asynchronously.
        waitFor("the code", () -> !StandIn.call("/__standin/code?key=13800000002").isEmpty());
        edit(check, R.id.et_vcode, StandIn.call("/__standin/code?key=13800000002"));
        check.findViewById(R.id.btn_next).performClick();
        resetTo(waitForScreen(ResetPwdActivity.class), "222222");
        assertTrue(Users.account(uid).contains("\"password\":\"222222\""));
    }

    /**
     * A mismatched confirmation must be refused with pwd_not_same before the matching pin goes in.
     * Success finishes the screen with res_pwd_succ. Both reset paths end here.
     */
    private static void resetTo(ResetPwdActivity reset, String pin) throws Exception {
        edit(reset, R.id.et_password, pin);
        edit(reset, R.id.et_confirm_pwd, "999999");
        reset.findViewById(R.id.btn_next).performClick();
        assertEquals(reset.getString(R.string.pwd_not_same), ShadowToast.getTextOfLatestToast());
        edit(reset, R.id.et_confirm_pwd, pin);
        reset.findViewById(R.id.btn_next).performClick();
        waitFor("the reset", reset::isFinishing);
        assertEquals(reset.getString(R.string.res_pwd_succ), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordSetWithIdentityAndOnItsOwnThenResetWithoutCard() throws Exception {
        String uid = "p" + System.nanoTime();
        // Declining the prompt leaves the account with no card for the rest of this test.
        Activity chat = prompt(uid, false);
        // With 0 as the first argument, the screen starts at the identity fields; with 1, as
        // further down, it starts at the password grid.
        SettingPswdActivity.start(chat, 0, 0);
        SettingPswdActivity setting = waitForScreen(SettingPswdActivity.class);
        type(setting, R.id.ftv_realname, "李四");
        type(setting, R.id.ftv_identityno, "110105199003071230");
        tap(setting, R.id.btn_next);
        // The nearly matching ID number is refused, and the screen stays at the identity step.
        assertEquals(setting.getString(R.string.id_card_error), ShadowToast.getTextOfLatestToast());
        identityThenPassword(setting, "李四", ID, "333333");
        waitFor("the identity and password", setting::isFinishing);
        // The password and the real name must be stored together, in that order.
        assertTrue(Users.account(uid), Users.account(uid).contains("\"password\":\"333333\",\"realName\":\"李四\""));

        SettingPswdActivity.start(chat, 1, 0);
        setting = waitForScreen(SettingPswdActivity.class);
        ((GridPasswordView) setting.findViewById(R.id.grid_psd_view)).getEditText().setText("444444");
        tap(setting, R.id.btn_next);
        waitFor("the password", setting::isFinishing);
        assertTrue(Users.account(uid).contains("\"password\":\"444444\""));

        // A reset without a card checks only the name and ID number; no code is needed.
        CheckUserInfoActivity.start(chat);
        CheckUserInfoActivity check = waitForScreen(CheckUserInfoActivity.class);
        edit(check, R.id.et_username, "李四");
        edit(check, R.id.et_identity, ID);
        check.findViewById(R.id.btn_next).performClick();
        resetTo(waitForScreen(ResetPwdActivity.class), "555555");
        assertTrue(Users.account(uid).contains("\"password\":\"555555\""));
    }

    /** Password steps the server refuses keep the screen open with its message, and set nothing. */
    @Test
    public void refusedPasswordStepsKeepTheScreenOpen() throws Exception {
        String uid = "x" + System.nanoTime();
        Activity chat = prompt(uid, false);
        SettingPswdActivity.start(chat, 1, 0); // the virtual-account step, for a user the server has no identity of
        SettingPswdActivity setting = waitForScreen(SettingPswdActivity.class);
        ((GridPasswordView) setting.findViewById(R.id.grid_psd_view)).getEditText().setText("777777");
        tap(setting, R.id.btn_next);
        // The test waits for the toast instead of asserting at once, because the refusal comes
        // back from the server.
        waitForToast("请先完善身份信息");
        assertFalse(setting.isFinishing());

        SettingPswdActivity.start(chat, 0, 0);
        SettingPswdActivity identity = waitForScreen(SettingPswdActivity.class);
        identityThenPassword(identity, "王五", "110105900307123", "777777"); // an old 15-digit number the server does not take
        waitForToast("身份信息有误");
        assertFalse(identity.isFinishing());
        // The refused identity step must not have stored the pin either.
        assertFalse(Users.account(uid), Users.account(uid).contains("777777"));
    }

    /** A resend the bank refuses leaves the code sent before valid: the card binds with it. */
    @Test
    public void cardBindsWithTheCodeSentBeforeARefusedResend() throws Exception {
        String uid = "r" + System.nanoTime();
        Activity chat = prompt(uid, false);
        SettingPswdActivity.start(chat, 0, 0);
        SettingPswdActivity setting = waitForScreen(SettingPswdActivity.class);
        // Identity and password are set first, so the card below goes straight to the phone step.
        identityThenPassword(setting, "王五", ID, "888888");
        waitFor("the identity and password", setting::isFinishing);

        AddCardActivity.start(chat, "王五");
        AddCardActivity add = waitForScreen(AddCardActivity.class);
        type(add, R.id.ftv_cardno, "6217002000987654326");
        add.findViewById(R.id.btn_next_step1).performClick();
        AddCardSecondActivity second = waitForScreen(AddCardSecondActivity.class);
        type(second, R.id.ftv_phone, "13800000004");
        second.findViewById(R.id.btn_next_step2).performClick();
        waitFor("the code dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The code is read before the resend, because the server is then told to refuse the resend
        // and this first code must still work.
        String code = StandIn.call("/__standin/code?key=13800000004");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the resend lockout runs out
        TextView resend = (TextView) dialog.findViewById(R.id.tv_send_code);
        // The "重新发送" label shows the resend lockout has ended and the resend can be tapped.
        assertEquals("重新发送", resend.getText().toString());
        // Makes the server refuse the next code send for this phone.
        StandIn.call("/__standin/rp/refusecode?key=13800000004");
        resend.performClick();
        waitForToast("验证码发送过于频繁，请稍后再试");
        ((EditText) dialog.findViewById(R.id.cet_code)).setText(code);
        dialog.findViewById(R.id.btn_next).performClick();
        waitFor("the bind", second::isFinishing);
        assertTrue(Users.account(uid), Users.account(uid).contains("6217002000987654326"));
    }

    /** The identity step of SettingPswdActivity with this name and ID number, then the pay password. */
    private static void identityThenPassword(SettingPswdActivity setting, String name, String id, String pin) throws Exception {
        type(setting, R.id.ftv_realname, name);
        type(setting, R.id.ftv_identityno, id);
        // The later tap submits the pin whether or not the identity was accepted. Callers check
        // the outcome by a toast or by the screen finishing.
        tap(setting, R.id.btn_next);
        ((GridPasswordView) setting.findViewById(R.id.grid_psd_view)).getEditText().setText(pin);
        tap(setting, R.id.btn_next);
    }
}
