/*
 * Drives money transfers under Robolectric. transfer pays one transfer through
 * TransAccountActivity and its PIN dialog, and returns the transfer's order. The test then opens
 * TransDetailActivity for that order as sender and as receiver. The receiver confirms one transfer
 * and refunds another, and each TransAccountBean reported to the callback is appended to results
 * in that order. Balances are checked in the account JSON, read as fen.
 */
package com.velnetor.rplib;

import static com.zenvora.chat.login.Steps.waitFor;
import static com.zenvora.chat.login.Steps.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.velnetor.rplib.bean.TransAccountBean;
import com.velnetor.rplib.ui.TransAccountActivity;
import com.velnetor.rplib.ui.TransDetailActivity;
import com.velnetor.rplib.utils.callback.TransAccountCallBack;
import com.velnetor.tools.view.passwordview.GridPasswordView;
import com.zenvora.chat.Screen;
import com.zenvora.chat.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Issue 5: transfer money; the receiver confirms one transfer and refunds another. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    /**
     * JUnit builds a new instance per test, so this list holds only this test's receipt and
     * refund.
     */
    private final List<TransAccountBean> results = new ArrayList<>();
    private final TransAccountCallBack callBack = new TransAccountCallBack() {
        @Override
        public void transResult(TransAccountBean bean) {
            results.add(bean);
        }
    };

    @BeforeClass
    public static void server() {
        // Starts StandIn once, before any test in the class.
        StandIn.start();
    }

    /** The sender transfers yuan to the receiver and pays with the PIN; the transfer's order. */
    private static String transfer(Activity chat, String sender, String receiver, String yuan) throws Exception {
        // The receiver is passed before the sender in this call.
        JrmfRpClient.transAccountForResult(chat, receiver, sender, "t", "小明", "", "小红", "", 3);
        TransAccountActivity trans = waitForScreen(TransAccountActivity.class);
        waitFor("the receiver's name", () -> Screen.text(trans).contains("转账给小红"));
        ((EditText) trans.findViewById(R.id.et_trans_money)).setText(yuan);
        ((EditText) trans.findViewById(R.id.cet_trans_des)).setText("饭钱");
        trans.findViewById(R.id.btn_trans_account).performClick();
        // The PIN grid sits in a dialog, so the wait needs both a dialog and that grid in it.
        waitFor("the pay dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.gpv_pswd) != null);
        ((GridPasswordView) ShadowDialog.getLatestDialog().findViewById(R.id.gpv_pswd))
                .getEditText().setText("123456");
        waitFor("the result", trans::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(trans).getResultCode());
        TransAccountBean bean = JrmfRpClient.getTransAccountBean(shadowOf(trans).getResultIntent());
        assertEquals(yuan, bean.getTransferAmount());
        assertEquals("饭钱", bean.getTransferDesc());
        // The order is what openTransDetail later takes to find this transfer.
        return bean.getTransferOrder();
    }

    @Test
    public void transferIsConfirmedAndAnotherRefunded() throws Exception {
        StandIn.call("/__standin/paid?value=true");
        String sender = Users.user(10000), receiver = Users.user(0);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        String kept = transfer(chat, sender, receiver, "3");
        String refunded = transfer(chat, sender, receiver, "4");
        // 10000 − 300 − 400 = 9300: both transfers left the sender's balance before either was
        // received.
        assertTrue(Users.account(sender).contains("\"balance\":9300"));
        JrmfRpClient.openTransDetail(chat, sender, "t", kept, callBack, (s, m) -> { });
        TransDetailActivity mine = waitForScreen(TransDetailActivity.class);
        waitFor("the sender's detail", () -> Screen.text(mine).contains("3.00"));
        // The sender's own view never shows the refund tip.
        assertFalse(mine.findViewById(R.id.tv_trans_reback_tip).isShown());

        JrmfRpClient.openTransDetail(chat, receiver, "t", kept, callBack);
        TransDetailActivity detail = waitForScreen(TransDetailActivity.class);
        waitFor("the receiver's detail", () -> Screen.text(detail).contains("3.00"));
        detail.findViewById(R.id.btn_trans_finish).performClick();
        waitFor("the receipt", detail::isFinishing);
        // The receipt is index 0, so the sender's look at the detail added no result. Status "1"
        // follows the confirm.
        assertEquals("1", results.get(0).getTransferStatus());
        // The receiver's balance goes from 0 to 300 fen, the 3.00 confirmed.
        assertTrue(Users.account(receiver).contains("\"balance\":300"));

        // through the wallet check: the detail page loads the transfer itself
        JrmfRpClient.openTransDetail(chat, receiver, "t", refunded, callBack, (s, m) -> { });
        TransDetailActivity back = waitForScreen(TransDetailActivity.class);
        waitFor("the detail", () -> Screen.text(back).contains("4.00"));
        TextView tip = (TextView) back.findViewById(R.id.tv_trans_reback_tip);
        assertTrue(tip.isShown());
        ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(tip);
        waitFor("the refund dialog", () -> back.getSupportFragmentManager().findFragmentByTag("TransDetailActivity") != null);
        ((DialogFragment) back.getSupportFragmentManager().findFragmentByTag("TransDetailActivity")).getDialog()
                .findViewById(com.velnetor.tools.R.id.tv_right).performClick();
        waitFor("the refund", back::isFinishing);
        assertEquals("2", results.get(1).getTransferStatus());
        // The amount comes back as "4.00", and removing ".00" compares it with the "4" that was
        // sent.
        assertEquals("4", results.get(1).getTransferAmount().replace(".00", ""));
        // 9300 + 400 refunded = 9700.
        assertTrue(Users.account(sender).contains("\"balance\":9700"));
    }
}
