/*
 * Walks the wallet's account-security screens end to end against the StandIn server, using
 * WalletTestBase's helpers to open the wallet, type, click and wait for toasts.
 * setIdentityAndPassword is the shared first step: it sets the identity and a pay password from
 * the secure settings and returns that screen for later steps. After each flow, the test reads the
 * account back from the server to confirm the change. The codes sent by SMS are read from the
 * server with code(), keyed by phone number.
 */
package com.velnetor.walletlib.ui;

import static com.zenvora.chat.login.Steps.next;
import static com.zenvora.chat.login.Steps.waitFor;
import static com.zenvora.chat.login.Steps.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.BaseModel;
import com.zenvora.chat.Screen;
import com.zenvora.chat.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 8: identity, pay password (set, check, update, retrieve), cards. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest extends WalletTestBase {

    /** From the secure settings: identity (a bad ID first), then the password (5 digits, a mismatch first). */
    SecureSettingActivity setIdentityAndPassword(MyWalletActivity wallet) throws Exception {
        click(wallet, R.id.rl_secureSetting);
        final SecureSettingActivity s = next(SecureSettingActivity.class);
        // The entry shows only once the screen has loaded the account's state. Clicking earlier
        // could hit a hidden view or a closing screen.
        waitFor("the set-password entry", () -> s.findViewById(R.id.rl_set_pwd).getVisibility() == View.VISIBLE && !s.isFinishing());
        click(s, R.id.rl_set_pwd);
        IdentityAuthenActivity id = next(IdentityAuthenActivity.class);
        type(id, R.id.cet_name, "王小明");
        // This ID number is refused with jrmf_w_id_card_error before ID_CARD is accepted, so the
        // invalid-ID branch runs first.
        type(id, R.id.cet_idCardNum, "110105199003071230");
        click(id, R.id.btn_next);
        awaitToast(R.string.jrmf_w_id_card_error);
        type(id, R.id.cet_idCardNum, ID_CARD);
        click(id, R.id.btn_next);

        SetPayPwdActivity set = next(SetPayPwdActivity.class);
        // Five digits give jrmf_w_set_pwd_error. Six digits that differ from the confirmation give
        // jrmf_w_pwd_not_same. Only a matching pair of six is saved.
        type(set, R.id.cet_pwd, "12345");
        type(set, R.id.cet_confirm_pwd, "12345");
        click(set, R.id.btn_confirm);
        awaitToast(R.string.jrmf_w_set_pwd_error);
        type(set, R.id.cet_pwd, "123456");
        type(set, R.id.cet_confirm_pwd, "123457");
        click(set, R.id.btn_confirm);
        awaitToast(R.string.jrmf_w_pwd_not_same);
        type(set, R.id.cet_confirm_pwd, "123456");
        click(set, R.id.btn_confirm);
        awaitToast(R.string.jrmf_w_set_pwd_suc);
        // The change-password entry becomes visible only after the secure settings refresh and see
        // a saved password. Waiting for it confirms that the password reached the server.
        waitFor("the change-password entry", () -> s.findViewById(R.id.rl_update_pwd).getVisibility() == View.VISIBLE);
        return s;
    }

    @Test
    public void identityAndPasswordAreSetThenCheckedAndUpdated() throws Exception {
        MyWalletActivity wallet = openWallet();
        SecureSettingActivity s = setIdentityAndPassword(wallet);
        String before = account();
        assertTrue(before, before.contains("\"realName\":\"王小明\"") && before.contains(ID_CARD));
        // Checks that the server stored a password, whatever its form, rather than a particular
        // value.
        assertFalse(before, before.contains("\"password\":null"));

        // update the password: the check refuses a wrong one, then a new one is set with its token
        click(s, R.id.rl_update_pwd);
        final PwdCheckActivity check = next(PwdCheckActivity.class);
        ((com.velnetor.tools.view.passwordview.GridPasswordView) check.findViewById(R.id.gpv_pswd)).getEditText().setText("654321");
        // Filling the six-digit grid starts the check with no button. The server's refusal message
        // comes back as the toast.
        awaitToast("支付密码错误");
        ((com.velnetor.tools.view.passwordview.GridPasswordView) check.findViewById(R.id.gpv_pswd)).getEditText().setText("123456");
        SetPayPwdActivity set = waitForScreen(SetPayPwdActivity.class);
        type(set, R.id.cet_pwd, "112233");
        type(set, R.id.cet_confirm_pwd, "112233");
        click(set, R.id.btn_confirm);
        awaitToast(R.string.jrmf_w_set_pwd_suc);
        // Comparing the whole account with the snapshot from before shows that the update changed
        // something on the server.
        assertFalse(account().equals(before));
        assertTrue(check.isFinishing());

        // the account info shows the identity masked; an update goes through the password check
        click(wallet, R.id.rl_accountInfo);
        final AccountInfoActivity info = next(AccountInfoActivity.class);
        // The masked ID appears only after the info screen's request answers, so the test waits on
        // its prefix.
        waitFor("the identity", () -> text(info, R.id.tv_idCardNum).startsWith("1101*"));
        // The name is shown with all but its last character masked: 王小明 becomes **明.
        assertEquals("**明", text(info, R.id.tv_name));
        click(info, R.id.btn_confirm);
        PwdCheckActivity check2 = next(PwdCheckActivity.class);
        ((com.velnetor.tools.view.passwordview.GridPasswordView) check2.findViewById(R.id.gpv_pswd)).getEditText().setText("112233");
        // Passing the check with 112233 also shows that the earlier update took effect.
        IdentityAuthenActivity update = waitForScreen(IdentityAuthenActivity.class);
        type(update, R.id.cet_name, "王小红");
        type(update, R.id.cet_idCardNum, ID_CARD);
        click(update, R.id.btn_next);
        awaitToast(R.string.jrmf_w_update_userinfo_suc);
        assertEquals("**红", text(info, R.id.tv_name));
        // The first four and last four digits of the 18-digit ID stay visible, with the ten
        // between them masked.
        assertEquals("1101**********1239", text(info, R.id.tv_idCardNum));
        assertTrue(account().contains("\"realName\":\"王小红\""));
    }

    @Test
    public void cardIsAddedWithItsCodeThenTheForgottenPasswordIsRetrievedAndTheCardUnbound() throws Exception {
        MyWalletActivity wallet = openWallet();
        setIdentityAndPassword(wallet);

        AddCardFirstActivity.start(wallet);
        AddCardFirstActivity first = next(AddCardFirstActivity.class);
        type(first, R.id.cet_bankCardNum, "6222020000000001231");
        click(first, R.id.btn_next);
        // This card number is refused locally with jrmf_w_card_num_error, before CARD goes
        // through.
        awaitToast(R.string.jrmf_w_card_num_error);
        type(first, R.id.cet_bankCardNum, CARD);
        click(first, R.id.btn_next);
        final AddCardSecondActivity second = waitForScreen(AddCardSecondActivity.class);
        type(second, R.id.cet_bind_name, "王小明");
        type(second, R.id.cet_bind_idCardNum, ID_CARD);
        type(second, R.id.cet_bind_phone, "13800000001");
        click(second, R.id.tv_send_code);
        awaitToast(R.string.jrmf_w_send_code_suc);
        String sent = code("13800000001");
        // Picks a code that cannot equal the one sent: 111111 if the server sent 000000, otherwise
        // 000000. This makes the wrong-code branch certain.
        type(second, R.id.cet_bind_code, "000000".equals(sent) ? "111111" : "000000");
        click(second, R.id.btn_next);
        awaitToast("验证码错误");
        // The code is read again rather than reusing sent, in case the wrong attempt changed what
        // the server holds.
        type(second, R.id.cet_bind_code, code("13800000001"));
        click(second, R.id.btn_next);
        awaitToast(R.string.jrmf_w_add_card_suc);
        assertTrue(account().contains(CARD));
        // Both add-card screens must finish once the card is added.
        assertTrue(first.isFinishing() && second.isFinishing());

        // retrieve the password with the card's phone
        GetPwdActivity.start(wallet, true);
        GetPwdActivity get = next(GetPwdActivity.class);
        type(get, R.id.cet_name, "王小明");
        type(get, R.id.cet_idCardNum, ID_CARD);
        type(get, R.id.cet_phone, "13800000001");
        click(get, R.id.tv_send_code);
        awaitToast(R.string.jrmf_w_send_code_suc);
        type(get, R.id.cet_code, code("13800000001"));
        click(get, R.id.btn_next);
        // After identity, phone and code check out, the flow goes straight to setting a new
        // password, with no old password asked for.
        SetPayPwdActivity set = waitForScreen(SetPayPwdActivity.class);
        type(set, R.id.cet_pwd, "998877");
        type(set, R.id.cet_confirm_pwd, "998877");
        click(set, R.id.btn_confirm);
        awaitToast(R.string.jrmf_w_set_pwd_suc);
        assertTrue(get.isFinishing());

        // unbinding takes the new password
        final String[] answer = new String[1];
        // Calls the API directly with the "token-" + uid form that the other calls use. Only the
        // new password 998877 is offered, so success also proves the retrieval replaced the
        // password.
        HttpManager.unbindCard(wallet, uid, "token-" + uid, "998877", CARD, new OkHttpModelCallBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel model) {
                answer[0] = model.respstat;
            }

            @Override
            public void onFail(String msg) {
                answer[0] = msg;
            }
        });
        waitFor("the answer", () -> answer[0] != null);
        // "0000" is the respstat this server returns for success.
        assertEquals("0000", answer[0]);
        assertFalse(account().contains(CARD));
    }

    @Test
    public void supportedBanksAreListedAndRechargeOpensTheFaqPage() throws Exception {
        MyWalletActivity wallet = openWallet();
        AddCardFirstActivity.start(wallet);
        AddCardFirstActivity first = next(AddCardFirstActivity.class);
        click(first, R.id.tv_support);
        final SupportBankCardActivity banks = next(SupportBankCardActivity.class);
        // The list fills asynchronously; the wait needs both the five entries and their rendered
        // text.
        waitFor("the banks", () -> banks.bankList.size() == 5 && Screen.text(banks).contains("工商银行"));

        click(wallet, R.id.ll_recharge);
        RechargeActivity recharge = next(RechargeActivity.class);
        click(recharge, R.id.titleBar_tv_right);
        // The right title button opens the FAQ page in a WebView, and the shadow records the last
        // address loaded.
        WebViewActivity page = next(WebViewActivity.class);
        assertEquals("https://cdn.wallet.example/public/static/faq-wallet.html",
                org.robolectric.Shadows.shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void accountInfoWithoutIdentityOffersItAndLeavingItAsksFirst() throws Exception {
        MyWalletActivity wallet = openWallet();
        click(wallet, R.id.rl_accountInfo);
        final AccountInfoActivity info = next(AccountInfoActivity.class);
        // Without an identity, the info screen offers setting one: the button reads
        // jrmf_w_set_user_info and the name reads jrmf_w_no_authen.
        waitFor("the identity state", () -> text(info, R.id.btn_confirm).equals(info.getString(R.string.jrmf_w_set_user_info)));
        assertEquals(info.getString(R.string.jrmf_w_no_authen), text(info, R.id.tv_name));
        click(info, R.id.btn_confirm);
        final IdentityAuthenActivity id = next(IdentityAuthenActivity.class);
        // Back does not close the identity screen; it opens exitDialog. Finishing happens only
        // once the left button is clicked.
        id.onBackPressed();
        waitFor("the exit dialog", () -> id.exitDialog != null && id.exitDialog.getDialog() != null);
        assertFalse(id.isFinishing());
        id.exitDialog.getDialog().findViewById(com.velnetor.tools.R.id.tv_left).performClick();
        assertTrue(id.isFinishing());
    }

    /** Before the wallet opens, the check hands a refusal to the caller's listener. */
    @Test
    public void walletCheckHandsARefusalToTheListener() throws Exception {
        android.app.Activity host = org.robolectric.Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        final String[] refused = new String[1];
        // An empty token makes the entry check fail. The result is handed to the listener and the
        // wallet does not open.
        com.velnetor.walletlib.JrmfWalletClient.intentWallet(host, uid, "", "小明", "", new com.velnetor.tools.interfaces.IEntranceListener() {
            @Override
            public void onEnterResult(String respstat, String respmsg) {
                refused[0] = respstat;
            }
        });
        waitFor("the refusal", () -> refused[0] != null);
        // The test expects the refusal code U0001.
        assertEquals("U0001", refused[0]);
        // With the proper token and a null listener, the check passes and the wallet home opens.
        com.velnetor.walletlib.JrmfWalletClient.intentWallet(host, uid, "token-" + uid, "小明", "", null);
        waitForScreen(MyWalletActivity.class);
    }

    static String code(String phone) throws Exception {
        // Returns the last code the server recorded for the key, here a phone number.
        return StandIn.call("/__standin/code?key=" + phone);
    }
}
