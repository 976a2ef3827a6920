/*
 * Exercises the wallet home, recharge, the three withdrawal screens and the trade history against
 * the StandIn server. recharge and richUser build a user with a card, a pay password and 100.00 of
 * balance. paid() decides whether the server completes the payments that follow. depositScreen
 * opens whichever withdrawal screen the partner switches select. Those switches are set with
 * /__standin/redeem before a test and cleared in partnerSwitchesOff after each one, so a quick or
 * fee mode never leaks into the next test.
 */
package com.velnetor.walletlib.ui;

import static com.zenvora.chat.login.Steps.next;
import static com.zenvora.chat.login.Steps.waitFor;
import static com.zenvora.chat.login.Steps.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velnetor.rplib.ui.AddCardActivity;
import com.velnetor.rplib.ui.AddCardFirsstActivity;
import com.velnetor.rplib.ui.SettingPswdActivity;
import com.velnetor.rplib.ui.ShowDialogActivity;
import com.velnetor.tools.view.floattextview.FloatingLabelTextView;
import com.velnetor.tools.view.passwordview.GridPasswordView;
import com.velnetor.walletlib.R;
import com.zenvora.chat.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: the wallet home, recharge, the three withdrawals and the trade history. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends WalletTestBase {

    /** Recharges amount through the recharge screen opened from the home; the code comes from the stand-in. */
    RechargeActivity recharge(MyWalletActivity wallet, String amount) throws Exception {
        click(wallet, R.id.ll_recharge);
        final RechargeActivity r = next(RechargeActivity.class);
        // cardList is null until the card request answers. Typing earlier could send the recharge
        // with no card chosen.
        waitFor("the cards", () -> r.cardList != null);
        type(r, R.id.cet_money, amount);
        click(r, R.id.btn_next);
        awaitToast(R.string.jrmf_w_send_code_suc);
        // Clicking next creates a trade and sends a code. The server stores that code under the
        // trade id, which the test reads back and types into the dialog.
        typeInDialog(r, StandIn.call("/__standin/code?key=" + r.tradeId));
        return r;
    }

    @Test
    public void paidRechargeRaisesTheBalanceAndUnpaidDoesNot() throws Exception {
        StandIn.call("/__standin/walletCard?uid=" + uid + "&bankCardNo=" + CARD);
        // With paid(false), the recharge is refused as "支付未完成" and the balance stays at 0.
        paid(false);
        MyWalletActivity wallet = openWallet();
        assertEquals("0.00", text(wallet, R.id.tv_change));

        recharge(wallet, "100");
        awaitToast("支付未完成");
        assertTrue(account().contains("\"balance\":0,"));

        paid(true);
        RechargeActivity r = recharge(wallet, "100");
        awaitToast(R.string.jrmf_w_recharge_suc);
        waitFor("the balance", () -> "100.00".equals(text(wallet, R.id.tv_change)));
        // The account stores fen, so 100.00 shows as a balance of 10000.
        assertTrue(account().contains("\"balance\":10000,"));
    }

    @Test
    public void rechargeRefusesNoCardEmptyAndOverLimitAmounts() throws Exception {
        MyWalletActivity wallet = openWallet();
        click(wallet, R.id.ll_recharge);
        final RechargeActivity r = next(RechargeActivity.class);
        // With no card, the screen shows the add-card entry and refuses any amount with
        // jrmf_w_no_card_bind.
        waitFor("the add-card entry", () -> r.findViewById(R.id.ll_add_card).getVisibility() == View.VISIBLE);
        type(r, R.id.cet_money, "10");
        click(r, R.id.btn_next);
        awaitToast(R.string.jrmf_w_no_card_bind);

        StandIn.call("/__standin/walletCard?uid=" + uid + "&bankCardNo=" + CARD);
        // The card is added on the server only, so the screen is told to reload its cards.
        r.refreshCards();
        waitFor("the cards", () -> r.cardList != null);
        type(r, R.id.cet_money, "");
        click(r, R.id.btn_next);
        awaitToast(R.string.jrmf_w_input_recharge_amount);
        // 5000.01 is refused as over the limit of the first card.
        type(r, R.id.cet_money, "5000.01");
        click(r, R.id.btn_next);
        awaitToast("充值金额超限");

        // a second card with a lower limit: its limit applies once it is chosen
        StandIn.call("/__standin/walletCard?uid=" + uid + "&bankCardNo=6217000000000004568");
        // cardList is reset first, so the wait below sees the new list of two cards and not the
        // old list of one.
        r.cardList = null;
        r.refreshCards();
        waitFor("the two cards", () -> r.cardList != null && r.cardList.size() == 2);
        click(r, R.id.ll_bankCard);
        android.view.ViewGroup rows = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ll_paytype_container);
        // Row 1 is the second card added. Choosing it replaces the limit tip with that card's own
        // limit.
        rows.getChildAt(1).findViewById(R.id.rl_pay_type).performClick();
        assertEquals("该卡单笔充值限额 2000.00 元", text(r, R.id.tv_mount_tip));
        // 3000 is below the amount the first card refused, but it is above this card's 2000.00, so
        // it is refused now.
        type(r, R.id.cet_money, "3000");
        click(r, R.id.btn_next);
        awaitToast("充值金额超限");
    }

    /** The withdraw screen the home opens (by the partner's switches), once it shows the card. */
    <T extends Activity> T depositScreen(MyWalletActivity wallet, Class<T> cls) throws Exception {
        click(wallet, R.id.ll_getDeposit);
        final T d = next(cls);
        // The card row turns visible only after the screen's data has loaded.
        waitFor("the card", () -> d.findViewById(R.id.ll_bankCard).getVisibility() == View.VISIBLE);
        return d;
    }

    @Test
    public void aCardAndPasswordSetInTheRedPacketFlowRechargeAndWithdrawInTheWallet() throws Exception {
        // Starts in the red-packet library, with its own screens and resource ids, to show that a
        // card and password set there serve the wallet too.
        ShowDialogActivity.start(Robolectric.buildActivity(FragmentActivity.class).setup().get(), uid, "token-" + uid);
        ShowDialogActivity prompt = next(ShowDialogActivity.class); // the red-packet SDK's bind-card prompt
        ((DialogFragment) prompt.getSupportFragmentManager().findFragmentByTag("ShowDialogActivity")).getDialog()
                .findViewById(com.velnetor.tools.R.id.tv_right).performClick();
        // Clicking the prompt's right button leads on to adding a card.
        AddCardActivity add = next(AddCardActivity.class);
        ((FloatingLabelTextView) add.findViewById(com.velnetor.rplib.R.id.ftv_cardno)).setText(CARD);
        add.findViewById(com.velnetor.rplib.R.id.btn_next_step1).performClick();
        AddCardFirsstActivity first = waitForScreen(AddCardFirsstActivity.class);
        ((FloatingLabelTextView) first.findViewById(com.velnetor.rplib.R.id.ftv_username)).setText("张三");
        ((FloatingLabelTextView) first.findViewById(com.velnetor.rplib.R.id.ftv_identityno)).setText(ID_CARD);
        ((FloatingLabelTextView) first.findViewById(com.velnetor.rplib.R.id.ftv_phone)).setText("13800000031");
        first.findViewById(com.velnetor.rplib.R.id.btn_next).performClick();
        // The verification code dialog opens once the bind request is sent. It has no activity of
        // its own, so the latest shown dialog is used.
        waitFor("the code dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(com.velnetor.rplib.R.id.cet_code))
                .setText(StandIn.call("/__standin/code?key=13800000031"));
        ShadowDialog.getLatestDialog().findViewById(com.velnetor.rplib.R.id.btn_next).performClick();
        // The first add-card screen finishes when the bind succeeds.
        waitFor("the bind", first::isFinishing);
        // The user has no pay password yet, so the red-packet flow asks for one next.
        SettingPswdActivity setting = waitForScreen(SettingPswdActivity.class); // no pay password yet
        ((GridPasswordView) setting.findViewById(com.velnetor.rplib.R.id.grid_psd_view)).getEditText().setText("731946");
        click(setting, com.velnetor.rplib.R.id.btn_next);
        waitFor("the password", setting::isFinishing);

        paid(true);
        MyWalletActivity wallet = openWallet();
        recharge(wallet, "100");
        awaitToast(R.string.jrmf_w_recharge_suc);
        waitFor("the balance", () -> "100.00".equals(text(wallet, R.id.tv_change)));
        GetDepositActivity d = depositScreen(wallet, GetDepositActivity.class);
        type(d, R.id.cet_get_money, "20");
        click(d, R.id.btn_next);
        // The withdrawal is paid with 731946, the password set in the red-packet flow. 100.00 − 20
        // leaves 80.00.
        typeInDialog(d, "731946");
        awaitToast("提现成功");
        waitFor("the balance", () -> "80.00".equals(text(wallet, R.id.tv_change)));
    }

    /** A user with a card, a pay password and 100.00, at the home. */
    MyWalletActivity richUser() throws Exception {
        StandIn.call("/__standin/walletCard?uid=" + uid + "&bankCardNo=" + CARD);
        paid(true);
        MyWalletActivity wallet = openWallet();
        recharge(wallet, "100");
        awaitToast(R.string.jrmf_w_recharge_suc);
        // setPassword comes from WalletTestBase. The home is then refreshed and the wait confirms
        // it shows 100.00.
        setPassword(wallet, "123456");
        wallet.refresh();
        waitFor("the balance", () -> "100.00".equals(text(wallet, R.id.tv_change)));
        return wallet;
    }

    @Test
    public void normalWithdrawFromTheHomeLowersTheBalanceWhenPaid() throws Exception {
        MyWalletActivity wallet = richUser();
        final GetDepositActivity d = depositScreen(wallet, GetDepositActivity.class);
        type(d, R.id.cet_get_money, "");
        click(d, R.id.btn_next);
        // An empty amount gives jrmf_w_no_input_amount, before any password is asked for.
        awaitToast(R.string.jrmf_w_no_input_amount);
        type(d, R.id.cet_get_money, "100.01");
        click(d, R.id.btn_next);
        // 100.01 is one fen more than the 100.00 balance, so it is refused.
        awaitToast(R.string.jrmf_w_get_deposit_balance_less);

        paid(false);
        type(d, R.id.cet_get_money, "10");
        click(d, R.id.btn_next);
        typeInDialog(d, "123456");
        awaitToast("支付未完成");
        paid(true);
        // The password dialog stays open after the unfinished payment and must be dismissed before
        // next can open a fresh one.
        d.passwordDialog.dismiss();
        click(d, R.id.btn_next);
        typeInDialog(d, "123456");
        awaitToast("提现成功");
        // 100.00 − 10 = 90.00 shows on the home once it refreshes.
        waitFor("the balance", () -> "90.00".equals(text(wallet, R.id.tv_change)));
    }

    @After
    public void partnerSwitchesOff() throws Exception {
        // Called with no parameters, it turns off the fee, quick and noQuota switches that other
        // tests set.
        StandIn.call("/__standin/redeem");
    }

    @Test
    public void feeModeWithdrawOfTheWholeBalanceTakesTheFeeOutOfTheAmount() throws Exception {
        StandIn.call("/__standin/redeem?fee=1");
        MyWalletActivity wallet = richUser();
        final GetDepositActivity d = depositScreen(wallet, GetDepositActivity.class);
        type(d, R.id.cet_get_money, "100");
        // Withdrawing the whole 100.00 in fee mode costs 0.60. The fee is taken out of the amount,
        // so 99.40 arrives.
        assertEquals("服务费 0.60 元", text(d, R.id.tv_over_tip));
        assertEquals("下一步（实际到账 99.40 元）", text(d, R.id.btn_next));
        click(d, R.id.btn_next);
        waitFor("the charge tip dialog", () -> d.chargeTipDialog != null && d.chargeTipDialog.getDialog() != null);
        // A tip about the charge appears before the password; its right button accepts it.
        d.chargeTipDialog.getDialog().findViewById(com.velnetor.tools.R.id.tv_right).performClick();
        typeInDialog(d, "123456");
        awaitToast("提现成功");
        // The full 100 leaves the balance, fee included, so the balance reaches 0.00.
        waitFor("the balance", () -> "0.00".equals(text(wallet, R.id.tv_change)));
    }

    @Test
    public void quickWithdrawWithProvinceAndCity() throws Exception {
        StandIn.call("/__standin/redeem?quick=1");
        MyWalletActivity wallet = richUser();
        final GetDepositActivity_Quick q = depositScreen(wallet, GetDepositActivity_Quick.class);
        type(q, R.id.cet_get_money, "20");
        click(q, R.id.btn_next);
        // The quick withdrawal needs a province and a city. Without them it stops with
        // jrmf_w_no_sel_province.
        awaitToast(R.string.jrmf_w_no_sel_province);

        click(q, R.id.ll_sub_bank_province);
        // Confirming without scrolling takes the wheel's current entry, here 北京.
        confirmWheel();
        assertEquals("北京", text(q, R.id.tv_sub_bank_province));
        click(q, R.id.ll_sub_bank_city);
        // The city wheel opens only after its list for the chosen province loads, so the test
        // waits before confirming.
        waitFor("the wheel", () -> wheelShown());
        confirmWheel();
        assertEquals("北京市", text(q, R.id.tv_sub_bank_city));

        click(q, R.id.btn_next);
        typeInDialog(q, "123456");
        // The quick screen reports "提现申请成功" where the normal screen reports "提现成功". The balance
        // still drops at once: 100.00 − 20 = 80.00.
        awaitToast("提现申请成功");
        waitFor("the balance", () -> "80.00".equals(text(wallet, R.id.tv_change)));
    }

    @Test
    public void withdrawScreenWithoutTheDaysQuotaShowsNothingLeftToWithdraw() throws Exception {
        // noQuota leaves no withdrawal allowance for the day. This user has no recharge either, so
        // both the limit and the balance are zero.
        StandIn.call("/__standin/redeem?noQuota=1");
        StandIn.call("/__standin/walletCard?uid=" + uid + "&bankCardNo=" + CARD);
        final GetDepositActivity d = depositScreen(openWallet(), GetDepositActivity.class);
        waitFor("the limit", () -> text(d, R.id.tv_limit).length() > 0);
        assertEquals("可提现金额 0.00 元", text(d, R.id.tv_limit));
        type(d, R.id.cet_get_money, "10");
        click(d, R.id.btn_next);
        // The amount is over what is left to withdraw, so it is refused with
        // jrmf_w_get_deposit_over.
        awaitToast(R.string.jrmf_w_get_deposit_over);
    }

    @Test
    public void quickWithdrawWithoutTheQuickQuotaOffersTheNormalOne() throws Exception {
        StandIn.call("/__standin/redeem?quick=1&noQuota=1");
        StandIn.call("/__standin/walletCard?uid=" + uid + "&bankCardNo=" + CARD);
        final GetDepositActivity_Quick q = depositScreen(openWallet(), GetDepositActivity_Quick.class);
        // Without the quick allowance, the screen opens a dialog tagged "input_pwd_error" that
        // offers the normal withdrawal.
        waitFor("the offer of the normal withdrawal", () -> q.getSupportFragmentManager().findFragmentByTag("input_pwd_error") != null);
        assertEquals("可提现金额 0.00 元", text(q, R.id.tv_limit));
        ((DialogFragment) q.getSupportFragmentManager().findFragmentByTag("input_pwd_error")).getDialog()
                .findViewById(com.velnetor.tools.R.id.tv_left).performClick();
        // After accepting with the left button, the quick screen stays open, so province and city
        // must still be chosen.
        click(q, R.id.ll_sub_bank_province);
        confirmWheel();
        click(q, R.id.ll_sub_bank_city);
        confirmWheel();
        assertEquals("北京市", text(q, R.id.tv_sub_bank_city));
        type(q, R.id.cet_get_money, "10");
        click(q, R.id.btn_next);
        // The normal withdrawal has no allowance either, so 10 is still refused.
        awaitToast(R.string.jrmf_w_get_deposit_over);
    }

    static boolean wheelShown() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A wheel dialog is known by its wheelView. Any other dialog, or one that has closed, does
        // not count.
        return d != null && d.isShowing() && d.findViewById(R.id.wheelView) != null;
    }

    static void confirmWheel() throws Exception {
        waitFor("the wheel", WalletTest::wheelShown);
        // tv_confirm takes the entry the wheel shows, since the test never scrolls it.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void fuminWithdrawAndTheTradeHistoryTabs() throws Exception {
        MyWalletActivity wallet = richUser();
        // The 富民 screen is started directly and not from the home's withdraw button.
        GetDepositActivity_fumin.start(wallet, 0);
        final GetDepositActivity_fumin f = next(GetDepositActivity_fumin.class);
        waitFor("the card", () -> f.findViewById(R.id.ll_bankCard).getVisibility() == View.VISIBLE);
        type(f, R.id.cet_get_money, "30");
        click(f, R.id.btn_next);
        typeInDialog(f, "123456");
        awaitToast("提现申请成功");
        // 100.00 − 30 = 70.00.
        waitFor("the balance", () -> "70.00".equals(text(wallet, R.id.tv_change)));

        click(wallet, R.id.rl_tradeDetail);
        final TradeHistoryActivity h = next(TradeHistoryActivity.class);
        // Page 0 lists every trade: the recharge and the withdrawal. Page 1 lists the one incoming
        // trade and page 2 the one outgoing.
        assertEquals(2, tradesShown(h, 0));
        click(h, R.id.ll_in);
        assertEquals(1, tradesShown(h, 1));
        click(h, R.id.ll_out);
        assertEquals(1, tradesShown(h, 2));
        ShadowToast.reset();
    }

    /** The rows the page shows once its request has answered. */
    static int tradesShown(TradeHistoryActivity h, int page) throws Exception {
        final android.support.v4.view.ViewPager pager = h.findViewById(R.id.viewPager);
        final android.support.v4.app.Fragment f = ((com.velnetor.walletlib.adapter.FragmentListAdapter) pager.getAdapter()).getItem(page);
        // The wait ends only once the list has a row, so a page with no trades would run until
        // waitFor gives up.
        waitFor("the trades", () -> f.getView() != null && ((ListView) f.getView().findViewById(R.id.listView)).getAdapter().getCount() > 0);
        return ((ListView) f.getView().findViewById(R.id.listView)).getAdapter().getCount();
    }
}
