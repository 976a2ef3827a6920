/*
 * Robolectric tests of sign-in through WeChat against the StandIn server, with WeChat's answer
 * delivered to WXEntryActivity by Steps.weChatAnswers. An unknown union id is sent to bind a
 * phone, after which the same union id signs in directly. The other tests check that a code used
 * twice and a failed login request each end in a toast.
 */
package com.zenvora.chat.login;

import static com.zenvora.chat.login.Steps.bindPhone;
import static com.zenvora.chat.login.Steps.tap;
import static com.zenvora.chat.login.Steps.waitForScreen;
import static com.zenvora.chat.login.Steps.waitForToast;
import static com.zenvora.chat.login.Steps.weChatAnswers;
import static com.zenvora.chat.login.Steps.weChatCode;
import static org.junit.Assert.assertEquals;

import com.netease.nimlib.sdk.NIMClient;
import com.zenvora.chat.DemoCache;
import com.zenvora.chat.R;
import com.zenvora.chat.StandIn;
import com.zenvora.chat.config.preference.Preferences;
import com.zenvora.chat.main.activity.MainActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    @Test
    public void weChatSendsAnUnknownUserToBindAPhoneAndSignsInAKnownOne() throws Exception {
        LoginActivity login = Steps.signInScreen();
        // With no WeChat on the device, the tap only shows the not-sent toast.
        tap(login, R.id.login_wx); // no WeChat on this device to ask
        waitForToast(login.getString(R.string.account_wx_not_sent));
        // The code the server gives for this union reaches the app as WeChat's answer would.
        weChatAnswers(weChatCode("wx-unknown"));
        BindPhoneActivity bind = waitForScreen(BindPhoneActivity.class);
        // The union id is kept in Preferences while the phone is being bound.
        assertEquals("wx-unknown", Preferences.getUnion_Id());
        bindPhone(bind, "13800000101");
        String accid = new JSONObject(StandIn.call("/__standin/user?phone=13800000101")).getString("accid");
        assertEquals(accid, DemoCache.getAccount());

        // the app starts again, signed out; WeChat answers for the now known user
        NIMClient.getService(com.netease.nimlib.sdk.auth.AuthService.class).logout();
        Steps.signInScreen();
        // The same union id, now bound to a phone, goes straight to the main screen.
        weChatAnswers(weChatCode("wx-unknown"));
        waitForScreen(MainActivity.class);
        assertEquals(accid, DemoCache.getAccount());
        assertEquals(accid, NIMClient.getAccount());
    }

    @Test
    public void aCodeWeChatDidNotGiveGetsTheServersMessage() throws Exception {
        Steps.signInScreen();
        String code = weChatCode("wx-once");
        weChatAnswers(code);
        waitForScreen(BindPhoneActivity.class);
        // A code already used once is refused the second time.
        weChatAnswers(code);
        waitForToast("微信授权失败");
    }

    @Test
    public void aSignInTheServerDoesNotAnswerSaysSo() throws Exception {
        LoginActivity login = Steps.signInScreen();
        // The server fails the WeChat login path, so the app's login request gets no proper
        // answer.
        StandIn.call("/__standin/fail?path=/g2/login/wx");
        weChatAnswers(weChatCode("wx-noanswer"));
        waitForToast(login.getString(R.string.login_exception));
    }
}
