/*
 * Robolectric tests of sign-up by phone and code, and of the phone and code checks that the
 * register and bind-phone screens share, against the StandIn server. The first test runs the whole
 * sign-up through Steps.register. It then checks that the server's account id for the phone ends
 * up in DemoCache, the messaging client and Preferences. The others run the same steps on both
 * screens, which use the same view ids, and wait for each toast the app shows.
 */
package com.zenvora.chat.login;

import static com.zenvora.chat.login.Steps.codeSentTo;
import static com.zenvora.chat.login.Steps.next;
import static com.zenvora.chat.login.Steps.tap;
import static com.zenvora.chat.login.Steps.type;
import static com.zenvora.chat.login.Steps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.net.Uri;

import com.netease.nimlib.sdk.NIMClient;
import com.zenvora.chat.DemoCache;
import com.zenvora.chat.R;
import com.zenvora.chat.Screen;
import com.zenvora.chat.StandIn;
import com.zenvora.chat.config.preference.Preferences;
import com.zenvora.chat.contact.activity.CollectionActivity;
import com.zenvora.chat.main.activity.MainActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    @Test
    public void newUserRegistersWithTheCodeSentAndLandsOnTheMainScreen() throws Exception {
        // Goes from the sign-in screen through getting and typing the code to the main screen.
        MainActivity main = Steps.register("13800000001");

        String accid = new JSONObject(StandIn.call("/__standin/user?phone=13800000001")).getString("accid");
        assertEquals(accid, DemoCache.getAccount());
        assertEquals(accid, NIMClient.getAccount());
        assertEquals(accid, Preferences.getUserAccount());
        assertEquals("13800000001", Preferences.getUserPhone());
        assertTrue(Screen.text(main).contains(accid));
        // Signing up also sets up the "message" notification channel.
        assertNotNull(main.getSystemService(NotificationManager.class).getNotificationChannel("message"));
        tap(main, R.id.main_collection);
        next(CollectionActivity.class);
    }

    @Test
    public void phoneAndCodeAreCheckedOnRegisterAndBindPhone() throws Exception {
        Activity[] screens = {Robolectric.buildActivity(RegisterActivity.class).setup().get(),
                Robolectric.buildActivity(BindPhoneActivity.class).setup().get()};
        for (Activity a : screens) {
            // Seven digits is not a valid phone: both the code button and the register button
            // refuse it, and the server holds no code for it, so codeSentTo returns an empty
            // string.
            type(a, R.id.edit_register_account, "1380000");
            tap(a, R.id.register_get_password_text);
            waitForToast("你输入的是一个无效的手机号码");
            tap(a, R.id.register_button);
            waitForToast("你输入的是一个无效的手机号码");
            assertEquals("", codeSentTo("1380000"));

            // A valid phone with no code typed fails on the missing code before anything is sent.
            type(a, R.id.edit_register_account, "13800000002");
            tap(a, R.id.register_button);
            waitForToast("请输入验证码");
            // The terms link opens in WebViewActivity on both screens.
            tap(a, R.id.register_user_pro);
            next(WebViewActivity.class);
        }
        // a code the server did not send: its own message
        RegisterActivity reg = (RegisterActivity) screens[0];
        // No code was ever requested for this phone, so the server rejects any code typed.
        type(reg, R.id.edit_register_password, "1234567");
        tap(reg, R.id.register_button);
        waitForToast("验证码错误");
    }

    @Test
    public void anErrorPageForTheCodeIsAFailedSendOnRegisterAndBindPhone() throws Exception {
        Activity[] screens = {Robolectric.buildActivity(RegisterActivity.class).setup().get(),
                Robolectric.buildActivity(BindPhoneActivity.class).setup().get()};
        for (Activity a : screens) {
            // Clears toasts so the second screen's wait cannot pass on the toast the first screen
            // showed.
            ShadowToast.reset();
            // The send path answers with an HTML error page; Uri.encode keeps the page intact
            // inside the query string.
            StandIn.call("/__standin/fail?path=/g2/vecode/send&page=" + Uri.encode("<html><body>502 Bad Gateway</body></html>"));
            type(a, R.id.edit_register_account, "13800000003");
            tap(a, R.id.register_get_password_text);
            waitForToast("发送失败");
        }
    }
}
