/*
 * Signs up a user through WeChat with phone binding, then opens the password form from settings
 * twice. The first pass sets a password without an old-password field; the second changes it and
 * must supply the old one. After each successful save the app signs out, and the test reads the
 * stored password from StandIn's user record to check the server holds the new value. The two
 * passes must run in this order: the change pass needs the password the first pass saved, and it
 * reuses the same WeChat code so that it signs in to the same bound account.
 */
package com.zenvora.chat.main;

import static com.zenvora.chat.login.Steps.bindPhone;
import static com.zenvora.chat.login.Steps.next;
import static com.zenvora.chat.login.Steps.tap;
import static com.zenvora.chat.login.Steps.type;
import static com.zenvora.chat.login.Steps.waitFor;
import static com.zenvora.chat.login.Steps.waitForScreen;
import static com.zenvora.chat.login.Steps.waitForToast;
import static com.zenvora.chat.login.Steps.weChatAnswers;
import static com.zenvora.chat.login.Steps.weChatCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.zenvora.chat.R;
import com.zenvora.chat.StandIn;
import com.zenvora.chat.config.preference.Preferences;
import com.zenvora.chat.login.BindPhoneActivity;
import com.zenvora.chat.login.LoginActivity;
import com.zenvora.chat.login.Steps;
import com.zenvora.chat.main.activity.MainActivity;
import com.zenvora.chat.main.activity.SafeActivity;
import com.zenvora.chat.main.activity.SetPasswordActivity;
import com.zenvora.chat.main.activity.SetUpActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @BeforeClass
    public static void server() {
        // Runs once before any test in the class; the helpers below read and configure StandIn
        // through its /__standin paths.
        StandIn.start();
    }

    /** From the main screen: settings, safety, password; the form once the server said which mode. */
    private static SetPasswordActivity passwordScreen(MainActivity main) throws Exception {
        tap(main, R.id.main_settings);
        SetUpActivity setUp = next(SetUpActivity.class);
        tap(setUp, R.id.setup_safety_layout);
        SafeActivity safe = next(SafeActivity.class);
        tap(safe, R.id.safe_setpassword_layout);
        final SetPasswordActivity form = next(SetPasswordActivity.class);
        // Polls until the OK button has a click listener; the test's checks on the old-password
        // field's visibility are only meaningful once this has happened.
        waitFor("the password form", new Callable<Boolean>() {
            public Boolean call() {
                return form.findViewById(R.id.set_password_ok).hasOnClickListeners();
            }
        });
        return form;
    }

    private static String password(String phone) throws Exception {
        // optString returns an empty string when the record has no password, so a missing password
        // fails the equality check below instead of throwing.
        return new JSONObject(StandIn.call("/__standin/user?phone=" + phone)).optString("password");
    }

    private static void signedOut() throws Exception {
        // After a successful save the app starts MainActivity and then LoginActivity, in that
        // order; both must appear and the saved token and NIM account must be cleared.
        next(MainActivity.class);
        next(LoginActivity.class);
        assertNull(Preferences.getUserToken());
        assertNull(NIMClient.getAccount());
    }

    @Test
    public void aPasswordIsSetThenChanged() throws Exception {
        Steps.signInScreen();
        // The same WeChat code is used again for the second sign-in, so that sign-in reaches the
        // account bound to this phone.
        weChatAnswers(weChatCode("wx-pw"));
        MainActivity main = bindPhone(waitForScreen(BindPhoneActivity.class), "13800000201");

        SetPasswordActivity set = passwordScreen(main);
        // First password: the old-password field is hidden, so only the new and confirm fields are
        // filled.
        assertEquals(View.GONE, set.findViewById(R.id.set_password_edittext1).getVisibility());
        type(set, R.id.set_password_edittext2, "abc123");
        type(set, R.id.set_password_edittext3, "abc124");
        // The confirmation differs by one character, so the form must reject it with a mismatch
        // toast; only the confirm field is retyped before the retry.
        tap(set, R.id.set_password_ok);
        waitForToast("两次密码输入不一致");
        type(set, R.id.set_password_edittext3, "abc123");
        tap(set, R.id.set_password_ok);
        waitForToast("密码设置成功");
        signedOut();
        assertEquals("abc123", password("13800000201"));

        Steps.signInScreen();
        weChatAnswers(weChatCode("wx-pw"));
        // Because the account already has a phone bound, this sign-in goes straight to the main
        // screen with no binding step.
        SetPasswordActivity change = passwordScreen(waitForScreen(MainActivity.class));
        assertEquals(View.VISIBLE, change.findViewById(R.id.set_password_edittext1).getVisibility());
        // A wrong old password must be rejected. Only the old-password field is retyped
        // afterwards, and the new and confirm fields keep def456.
        type(change, R.id.set_password_edittext1, "wrong");
        type(change, R.id.set_password_edittext2, "def456");
        type(change, R.id.set_password_edittext3, "def456");
        tap(change, R.id.set_password_ok);
        waitForToast("原密码错误");
        type(change, R.id.set_password_edittext1, "abc123");
        tap(change, R.id.set_password_ok);
        waitForToast("密码修改成功");
        signedOut();
        // The server now holds def456, so the change replaced abc123 rather than leaving it.
        assertEquals("def456", password("13800000201"));
    }
}
