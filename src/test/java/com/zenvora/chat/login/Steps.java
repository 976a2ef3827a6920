package com.zenvora.chat.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.zenvora.chat.DemoCache;
import com.zenvora.chat.R;
import com.zenvora.chat.StandIn;
import com.zenvora.chat.config.preference.Preferences;
import com.zenvora.chat.session.SessionHelper;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.business.session.activity.MessageActivity;
import com.zenvora.chat.wxapi.WXEntryActivity;
import com.zenvora.chat.main.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** What a person does in the app: sign in, open the next screen or a session, type, tap, wait for answers. */
public final class Steps {

    private Steps() {
    }

    /** The screen the app started last, opened as the system would. */
    public static <T extends Activity> T next(Class<T> cls) {
        // Takes the Intent off the list, and the screen is built with it so it sees the app's
        // extras.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started; expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Runs the main thread, 50 ms of its clock a round, until cond holds (the app's requests run on
     * threads of their own).
     */
    public static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        // 400 rounds: up to 20 s of main-looper clock and at least 10 s of real time before giving
        // up.
        for (int i = 0; i < 400; i++) {
            // Moves the paused main-looper clock on, so posted and delayed work runs, including
            // answers handed back from request threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.call()) {
                return;
            }
            // Request threads run in real time, not on the looper's clock; the sleep lets them
            // make progress between rounds.
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Signs account in to the messaging SDK through the UI kit, as the app does after its server's answer. */
    public static void login(String account) {
        // Only onSuccess records the account; a failure leaves it unset and the assert below
        // reports it.
        NimUIKit.login(new LoginInfo(account, "token"), new RequestCallback<LoginInfo>() {
            public void onSuccess(LoginInfo info) {
                DemoCache.setAccount(info.getAccount());
            }

            public void onFailed(int code) {
            }

            public void onException(Throwable e) {
            }
        });
        // The callback is posted to the main thread and runs only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(account, DemoCache.getAccount());
    }

    /** A user of that name, saved as the app's account and signed in. */
    public static void login(String account, String name) {
        // The user must exist in the SDK and be saved as the app's account before signing in.
        NIMClient.addUser(account, name, null);
        Preferences.saveUserAccount(account);
        login(account);
    }

    /** The P2P or team session with id, opened as the app opens it. */
    public static MessageActivity open(boolean team, String id) {
        if (team) {
            SessionHelper.startTeamSession(RuntimeEnvironment.getApplication(), id, null);
        } else {
            SessionHelper.startP2PSession(RuntimeEnvironment.getApplication(), id, null);
        }
        return next(MessageActivity.class);
    }

    /**
     * Only the latest toast counts, and a toast left from an earlier step with the same text
     * satisfies it at once; reset ShadowToast where the text can repeat.
     */
    public static void waitForToast(final String text) throws Exception {
        waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Waits until the screen the app started last is one of screens (by its class, or the screen its
     * action leads to), and takes its Intent off the app's one list of started screens.
     */
    public static Intent started(final Class<?>... screens) throws Exception {
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // screens[0] only names the wait in the timeout message; with no screens given this
        // throws.
        waitFor("screen " + screens[0].getSimpleName(), () -> {
            // Peeks without taking, so a screen that does not match stays on the list and the wait
            // goes on.
            String last = screenOf(app.peekNextStartedActivity());
            for (Class<?> screen : screens) {
                if (screen.getName().equals(last)) {
                    return true;
                }
            }
            return false;
        });
        return app.getNextStartedActivity();
    }

    /** The class of the screen intent starts: its own, or the one its action leads to; null for none. */
    private static String screenOf(Intent intent) {
        // An explicit Intent names its class; one with only an action is resolved through the
        // package manager.
        if (intent == null || intent.getComponent() != null) {
            return intent == null ? null : intent.getComponent().getClassName();
        }
        ResolveInfo to = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // An action nothing handles gives null, which matches no screen.
        return to == null ? null : to.activityInfo.name;
    }

    /** Waits until the app starts the screen cls, and opens it. */
    public static <T extends Activity> T waitForScreen(Class<T> cls) throws Exception {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The code the stand-in server "sent" to phone. */
    public static String codeSentTo(String phone) throws Exception {
        // Empty for a phone no code was sent to.
        return StandIn.call("/__standin/code?key=" + phone);
    }

    /** The sign-in screen, as the app starts with nobody signed in. */
    public static LoginActivity signInScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** The auth code WeChat gives its user union when they allow the sign-in. */
    public static String weChatCode(String union) throws Exception {
        return StandIn.call("/__standin/wxcode?union=" + union);
    }

    /** WeChat's answer to the sign-in request, carrying an auth code. */
    public static WXEntryActivity weChatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The SDK's token pair marks the bundle as a message from its channel.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        // Starts the class named in args with the bundle, which next then opens with that Intent.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        return next(WXEntryActivity.class);
    }

    /** On the bind-phone screen: bind phone with the code sent, up to the main screen. */
    public static MainActivity bindPhone(BindPhoneActivity bind, String phone) throws Exception {
        type(bind, R.id.edit_register_account, phone);
        tap(bind, R.id.register_get_password_text);
        // The code exists only after the server has answered, so reading it before this toast
        // could find none.
        waitForToast("验证码发送成功");
        type(bind, R.id.edit_register_password, codeSentTo(phone));
        tap(bind, R.id.register_button);
        waitForToast("绑定手机号成功");
        // The main screen is started after the server's answer on another thread, so it is waited
        // for, not taken with next.
        return waitForScreen(MainActivity.class);
    }

    /** A new user from the sign-in screen: register with the code sent, up to the main screen. */
    public static MainActivity register(String phone) throws Exception {
        LoginActivity login = signInScreen();
        tap(login, R.id.login_register);
        // Tapping the register link starts the screen at once on the main thread, so next needs no
        // wait.
        RegisterActivity reg = next(RegisterActivity.class);
        type(reg, R.id.edit_register_account, phone);
        tap(reg, R.id.register_get_password_text);
        waitForToast("验证码发送成功");
        type(reg, R.id.edit_register_password, codeSentTo(phone));
        tap(reg, R.id.register_button);
        return waitForScreen(MainActivity.class);
    }
}
