/*
 * Checks the settings screen for a freshly registered user in three ways. Each row must open its
 * screen, and logout must sign out so the same phone can register back into the same NIM account.
 * The About screen compares the app's version with the one StandIn serves, then downloads the
 * update and opens the package installer. Separately, a failed download must close its progress
 * dialog and show a toast. Each test sets StandIn's served version through /__standin/version
 * before About opens. The last test resets the version and download URL in a finally block, so the
 * unreachable URL is cleared even when an assertion fails.
 */
package com.zenvora.chat.main;

import static com.zenvora.chat.login.Steps.next;
import static com.zenvora.chat.login.Steps.tap;
import static com.zenvora.chat.login.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.zenvora.chat.R;
import com.zenvora.chat.Screen;
import com.zenvora.chat.StandIn;
import com.zenvora.chat.contact.activity.BlackListActivity;
import com.zenvora.chat.login.LoginActivity;
import com.zenvora.chat.login.Steps;
import com.zenvora.chat.main.activity.AboutActivity;
import com.zenvora.chat.main.activity.CommonActivity;
import com.zenvora.chat.main.activity.MainActivity;
import com.zenvora.chat.main.activity.MessageNotifyActivity;
import com.zenvora.chat.main.activity.SafeActivity;
import com.zenvora.chat.main.activity.SetUpActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    private static SetUpActivity settings(String phone) throws Exception {
        // Each test passes a different phone, so every test registers a separate account.
        MainActivity main = Steps.register(phone);
        tap(main, R.id.main_settings);
        return next(SetUpActivity.class);
    }

    @Test
    public void eachRowOpensItsScreenAndLogOutSignsOut() throws Exception {
        SetUpActivity setUp = settings("13800000301");
        // rows and screens are parallel arrays: tapping rows[i] must start screens[i], so a new
        // row needs its screen at the same index.
        int[] rows = {R.id.setup_safety_layout, R.id.setup_new_message_layout, R.id.setup_blacklist_layout,
                R.id.setup_global_layout, R.id.setup_about_layout};
        Class<?>[] screens = {SafeActivity.class, MessageNotifyActivity.class, BlackListActivity.class,
                CommonActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(setUp, rows[i]);
            // asSubclass turns the Class<?> into a Class of an Activity subtype for next, and
            // throws ClassCastException for any entry that is not an Activity.
            next(screens[i].asSubclass(Activity.class));
        }
        tap(setUp, R.id.setup_login_out);
        // Logout first asks for confirmation; the latest shadow dialog is cast to AlertDialog and
        // its positive button is clicked.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work that logout posts, so finishing and the newly
        // started screens can be seen below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(setUp.isFinishing());
        next(MainActivity.class);
        assertTrue(Screen.text(next(LoginActivity.class)).contains("微信登录"));
        assertNull(NIMClient.getAccount());

        // the same phone signs in again through 注册, as the same account
        String accid = new JSONObject(StandIn.call("/__standin/user?phone=13800000301")).getString("accid");
        // Clears the toasts recorded during the first session before registering again.
        ShadowToast.reset();
        Steps.register("13800000301");
        assertEquals(accid, NIMClient.getAccount());
    }

    @Test
    public void aboutOffersTheServersNewerVersionAndInstallsIt() throws Exception {
        // The server offers 2.0 with release remarks, above the 1.0 the screen shows for the app;
        // Uri.encode percent-encodes the Chinese remarks for the query string.
        StandIn.call("/__standin/version?value=2.0&remarks=" + Uri.encode("新的聊天功能"));
        SetUpActivity setUp = settings("13800000302");
        tap(setUp, R.id.setup_about_layout);
        final AboutActivity about = next(AboutActivity.class);
        // The button's text changes to the update label only after the version answer arrives, so
        // this is the signal that the check has finished.
        waitFor("the version check", new Callable<Boolean>() {
            public Boolean call() {
                return "立即更新".contentEquals(((TextView) about.findViewById(R.id.app_update_button)).getText());
            }
        });
        String shown = Screen.text(about);
        // The full screen text is passed as the assertion message, so a failure prints what was
        // actually shown.
        assertTrue(shown, shown.contains("擦肩  1.0") && shown.contains("发现新版本  版本 2.0") && shown.contains("新的聊天功能"));

        tap(about, R.id.app_update_button);
        // peekNextStartedActivity leaves the intent queued, so the download can finish
        // asynchronously while polling, and getNextStartedActivity below still returns that
        // intent.
        waitFor("the install", new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                return next != null && Intent.ACTION_VIEW.equals(next.getAction());
            }
        });
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer intent must be a VIEW of the APK MIME type, with a content URI under the
        // app's file provider authority.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.zenvora.chat.fileProvider", install.getData().getAuthority());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        InputStream in = resolver.openInputStream(install.getData());
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        // Copies the file byte by byte until read returns -1; the whole content must equal the
        // body StandIn serves for the package.
        for (int b; (b = in.read()) >= 0; ) {
            apk.write(b);
        }
        assertEquals("APK 2.0", apk.toString("UTF-8"));

        // the same version as the app's: nothing to offer
        StandIn.call("/__standin/version?value=1.0");
        // A new AboutActivity is built directly, so its version check runs against the newly
        // served version.
        final AboutActivity same = org.robolectric.Robolectric.buildActivity(AboutActivity.class).setup().get();
        waitFor("the version check", new Callable<Boolean>() {
            public Boolean call() {
                return same.findViewById(R.id.app_update_button).getVisibility() == View.INVISIBLE;
            }
        });
    }

    @Test
    public void aDownloadThatFailsClosesItsProgressAndSaysSo() throws Exception {
        StandIn.call("/__standin/version?value=2.1&url=" + Uri.encode("http://127.0.0.1:1/app/cajian.apk"));
        try {
            final AboutActivity about = org.robolectric.Robolectric.buildActivity(AboutActivity.class).setup().get();
            waitFor("the version check", new Callable<Boolean>() {
                public Boolean call() {
                    return "立即更新".contentEquals(((TextView) about.findViewById(R.id.app_update_button)).getText());
                }
            });
            tap(about, R.id.app_update_button);
            Steps.waitForToast("下载失败");
            // The latest dialog, the download progress, must be dismissed once the failure toast
            // appears.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            StandIn.call("/__standin/version?value=1.1&url=" + Uri.encode("https://download.example/app/cajian.apk"));
        }
    }
}
