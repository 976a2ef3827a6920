package com.velnetor.walletlib.ui;

import static com.zenvora.chat.login.Steps.next;
import static com.zenvora.chat.login.Steps.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.velnetor.tools.view.passwordview.GridPasswordView;
import com.velnetor.walletlib.JrmfWalletClient;
import com.velnetor.walletlib.R;
import com.zenvora.chat.StandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Helpers of the wallet tests: each test is a new user of the stand-in server. */
public abstract class WalletTestBase {

    /**
     * Test card and identity numbers typed into the wallet's forms; they are used as given.
     */
    static final String CARD = "6222020000000001230";
    static final String ID_CARD = "110105199003071239";
    final String uid = "w" + System.nanoTime();

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    @Before
    public void apart() throws InterruptedException {
        // The wait covers the first tap of this test, which would otherwise fall within the
        // interval of the previous test's last tap.
        Thread.sleep(850); // buttons drop a tap within 800 ms of the last one, the previous test's too
    }

    /** Waits for this toast. */
    static void awaitToast(String text) throws Exception {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Cleared once matched, so a later wait for the same text needs a new toast and is not
        // satisfied by this one.
        ShadowToast.reset();
    }

    static void awaitToast(int res) throws Exception {
        awaitToast(RuntimeEnvironment.getApplication().getString(res));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static void click(Activity a, int id) throws Exception {
        Thread.sleep(850); // buttons drop a second tap within 800 ms
        a.findViewById(id).performClick();
        // Runs what the click posted to the main looper before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the grid of the dialog shown with the tag "input_pwd". */
    static void typeInDialog(FragmentActivity a, String s) throws Exception {
        // The dialog fragment is committed after the tap, so it is polled for instead of read at
        // once.
        waitFor("the password dialog", () -> a.getSupportFragmentManager().findFragmentByTag("input_pwd") != null);
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("input_pwd");
        ((GridPasswordView) f.getView().findViewById(R.id.gpv_pswd)).getEditText().setText(s);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void paid(boolean value) throws Exception {
        StandIn.call("/__standin/paid?value=" + value);
    }

    String account() throws Exception {
        return StandIn.call("/__standin/account?uid=" + uid);
    }

    /** The wallet home, opened as the app opens it, once it shows the balance. */
    MyWalletActivity openWallet() throws Exception {
        // A bare FragmentActivity serves as the host the wallet client starts from.
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JrmfWalletClient.intentWallet(host, uid, "token-" + uid, "小明", "");
        final MyWalletActivity wallet = next(MyWalletActivity.class);
        // An empty balance text means the account has not loaded yet; asserting before this would
        // read a blank screen.
        waitFor("the balance", () -> text(wallet, R.id.tv_change).length() > 0);
        return wallet;
    }

    /** Sets the pay password on the screen the secure settings open (no identity needed). */
    void setPassword(Activity from, String pwd) throws Exception {
        SetPayPwdActivity.start(from, 2);
        SetPayPwdActivity set = next(SetPayPwdActivity.class);
        type(set, R.id.cet_pwd, pwd);
        type(set, R.id.cet_confirm_pwd, pwd);
        click(set, R.id.btn_confirm);
        // The success toast is the only sign waited for that the password was saved.
        awaitToast(R.string.jrmf_w_set_pwd_suc);
    }
}
