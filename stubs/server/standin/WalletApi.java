/*
 * Part of the stand-in server (see StandInServer): the wallet API of com.velnetor.walletlib under
 * /api/v1/wallet/ (balance, recharge, withdrawals, trade history, cards, identity, pay password).
 * Its state is the shared per-user state of Accounts. A recharge or a withdrawal is a payment step:
 * it answers unpaid unless /__standin/paid?value=true was called; a paid one moves the balance and
 * adds a trade record. (ifWallet.shtml is answered by RpApi, and so are the red packets themselves.)
 *
 * Its own call, for tests and tries:
 *   /__standin/walletCard?uid=U&bankCardNo=N   binds the card N to U as a bank would have
 *   /__standin/redeem?quick=0|1&fee=0|1&noQuota=0|1   the partner's quick and fee-mode withdraw switches, and redeemInfo
 *                                               with the day's remaining quotas left empty (all off by default)
 */
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * WalletApi answers the wallet endpoints from per-user Accounts.Account state: most handlers look
 * up the account by custUid and then read or change its balance, frozen amount, cards, trades, pay
 * password or identity. Money crosses the wire as yuan strings, and cents() turns it into whole
 * cents by truncation, so "12.345" becomes 1234 and an unreadable amount becomes -1; money() turns
 * cents back into yuan. Recharge, card binding and pay-password retrieval each take two or more
 * calls, and PENDING links those calls: token() stores a map under a random key together with its
 * kind and uid. pending() returns that map only when the kind and the uid both match, and the step
 * that completes the flow removes it. A withdrawal's day quotas come from summing that day's
 * withdrawal trade records, so the trade list also serves as the quota ledger that withdraw() and
 * redeemInfo read.
 */
public final class WalletApi {

    private static final String P = "/api/v1/wallet/";
    /** The key walletlib's HttpManager encrypts the pay password with. */
    private static final String KEY = "des-key-placeholder";
    /** Card number prefix -> bank name, bank code, limit of one recharge in yuan. */
    private static final String[][] BANKS = {{"622202", "工商银行", "ICBC", "5000.00"}, {"622848", "农业银行", "ABC", "5000.00"},
            {"621700", "建设银行", "CCB", "2000.00"}, {"621485", "招商银行", "CMB", "5000.00"}, {"621661", "中国银行", "BOC", "5000.00"}};
    private static final String[][] PROVINCES = {{"110000", "北京"}, {"310000", "上海"}, {"440000", "广东"}};
    private static final String[][] CITIES = {{"110100", "北京市"}, {"310100", "上海市"}, {"440100", "广州市"}, {"440300", "深圳市"}};
    private static final long QUICK_DAY_LIMIT = 2000000;
    private static final long DAY_LIMIT = 5000000;
    private static final String FEE_RATE = "0.006";
    /** The partner's switches: isSupportQuickRedeem, serviceChargeRedeem; noQuota empties redeemInfo's remaining quotas. */
    private static volatile int quickRedeem, feeRedeem, noQuota;

    /** Pending recharges, bindings and password retrievals by their token: {uid, ...}. */
    private static final Map<String, Map<String, Object>> PENDING = new ConcurrentHashMap<>();

    private WalletApi() {
    }

    static String money(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    static long cents(String s) {
        try {
            return new BigDecimal(s.trim()).movePointRight(2).setScale(0, RoundingMode.DOWN).longValueExact();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String[] bank(String cardNo) {
        for (String[] b : BANKS) if (cardNo.startsWith(b[0])) return b;
        return null;
    }

    /** The banks the stand-in knows, for the bank lists of both APIs. */
    static List<Map<String, Object>> banks() {
        List<Map<String, Object>> l = new ArrayList<>();
        for (String[] b : BANKS) l.add(Json.obj("bankName", b[1], "bankNo", b[2], "logo_url", ""));
        return l;
    }

    static Map<String, Object> card(Accounts.Account a, String cardNo) {
        for (Map<String, Object> c : a.cards) if (cardNo.equals(c.get("bankCardNo"))) return c;
        return null;
    }

    static Map<String, Object> newCard(String cardNo, String phone) {
        String[] b = bank(cardNo);
        return Json.obj("bankCardNo", cardNo, "bankName", b[1], "bankNo", b[2],
                "bankCardNoDesc", cardNo.substring(cardNo.length() - 4), "payOrderlimit", b[3],
                "logo_url", "", "mobileNo", phone, "isTransferSuc", 0);
    }

    static void trade(Accounts.Account a, String type, long signedCents) {
        a.trades.add(0, Json.obj("tradeNo", "W" + System.nanoTime(), "tradeType", type,
                "tradeMoney", (signedCents > 0 ? "+" : "-") + money(Math.abs(signedCents)), "tradeState", "成功",
                "tradeTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "remark", ""));
    }

    static String token(String kind, String uid, Object... kv) {
        String t = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> m = Json.obj(kv);
        m.put("uid", uid);
        m.put("kind", kind);
        PENDING.put(t, m);
        return t;
    }

    /** The pending entry of this token, kind and user, or null. */
    static Map<String, Object> pending(String t, String kind, String uid) {
        Map<String, Object> m = PENDING.get(t);
        return m != null && kind.equals(m.get("kind")) && uid.equals(m.get("uid")) ? m : null;
    }

    static String fail(String msg) {
        return Accounts.answer("E0001", msg);
    }

    static String withdraw(Accounts.Account a, StandInServer.Request r, boolean quick) {
        if (!a.paysWith(r.get("tradepwd"), KEY)) return Accounts.answer("E0002", "支付密码错误");
        if (card(a, r.get("bankCardNo")) == null) return fail("银行卡未绑定");
        long amount = cents(r.get("balance")); // the fee comes out of it, as the withdraw screen says
        if (amount <= 0) return fail("金额格式错误");
        if (amount > a.balance) return fail("余额不足");
        if (amount > DAY_LIMIT - withdrawnToday(a)) return fail("超过今日可提现金额");
        if (quick && amount > QUICK_DAY_LIMIT - withdrawnToday(a)) return Accounts.answer("T0026", "快速到账额度不足");
        if (!Accounts.paid()) return Accounts.answer("P0001", "支付未完成");
        a.balance -= amount;
        trade(a, "提现", -amount);
        return Accounts.ok();
    }

    /** What the user withdrew today. */
    static long withdrawnToday(Accounts.Account a) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        long sum = 0;
        for (Map<String, Object> t : a.trades) {
            if ("提现".equals(t.get("tradeType")) && String.valueOf(t.get("tradeTime")).startsWith(today)) {
                sum += -cents(String.valueOf(t.get("tradeMoney")));
            }
        }
        return sum;
    }

    /** The identity counts as verified once a card bound with it. */
    static int verified(Accounts.Account a) {
        return a.realName != null && !a.cards.isEmpty() ? 1 : 0;
    }

    static List<Map<String, Object>> areas(String[][] rows) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (String[] p : rows) l.add(Json.obj("areacode", p[0], "areaname", p[1]));
        return l;
    }

    static void register(StandInServer s) {
        s.on("/__standin/walletCard", r -> {
            Accounts.Account a = Accounts.get(r.get("uid"));
            if (bank(r.get("bankCardNo")) == null) return "unknown bank";
            a.cards.add(newCard(r.get("bankCardNo"), a.phone));
            return "ok";
        });
        s.on("/__standin/redeem", r -> {
            quickRedeem = "1".equals(r.get("quick")) ? 1 : 0;
            feeRedeem = "1".equals(r.get("fee")) ? 1 : 0;
            noQuota = "1".equals(r.get("noQuota")) ? 1 : 0;
            return "ok";
        });
        s.on(P + "index.shtml", r -> {
            Accounts.Account a = Accounts.get(r.get("custUid"));
            return Accounts.ok("balance", money(a.balance), "freezeBlance", money(a.frozen), "freezeExist", a.frozen > 0,
                    "isHasPwd", a.password == null ? 0 : 1, "userCardCount", a.cards.size(), "isSupportRedEnvelope", 1,
                    "isSupportQuickRedeem", quickRedeem, "serviceChargeRedeem", feeRedeem);
        });
        s.on(P + "account/chargeInfo.shtml", r -> Accounts.ok("isNewUser", 0, "accountList", Accounts.get(r.get("custUid")).cards));
        s.on(P + "account/myAccountList.shtml", r -> Accounts.ok("isNewUser", 0, "accountList", Accounts.get(r.get("custUid")).cards));
        s.on(P + "account/chargeSendCode.shtml", r -> {
            Accounts.Account a = Accounts.get(r.get("custUid"));
            long amount = cents(r.get("amount"));
            Map<String, Object> c = card(a, r.get("bankCardNo"));
            if (c == null) return fail("银行卡未绑定");
            if (amount <= 0 || amount > cents((String) c.get("payOrderlimit"))) return fail("充值金额不正确");
            String t = token("charge", a.uid, "amount", amount);
            Accounts.sendCode(t);
            return Accounts.ok("trade_id", t);
        });
        s.on(P + "account/chargeValiCode.shtml", r -> {
            Accounts.Account a = Accounts.get(r.get("custUid"));
            Map<String, Object> m = pending(r.get("tradeId"), "charge", a.uid);
            if (m == null) return fail("订单不存在");
            if (!Accounts.checkCode(r.get("tradeId"), r.get("tradeCode"))) return Accounts.answer("E0003", "验证码错误");
            if (!Accounts.paid()) return Accounts.answer("P0001", "支付未完成");
            PENDING.remove(r.get("tradeId"));
            a.balance += (Long) m.get("amount");
            trade(a, "充值", (Long) m.get("amount"));
            return Accounts.ok();
        });
        s.on(P + "account/redeemInfo.shtml", r -> {
            Accounts.Account a = Accounts.get(r.get("custUid"));
            return Accounts.ok("accountList", a.cards, "balance", money(a.balance), "redeemMoneyLeft", noQuota == 1 ? "" : money(DAY_LIMIT - withdrawnToday(a)),
                    "quickRedeemMoneyLeft", noQuota == 1 ? "" : money(QUICK_DAY_LIMIT - withdrawnToday(a)), "maxDayQuickRedeemMoney", money(QUICK_DAY_LIMIT),
                    "onlineBankingBalance", money(QUICK_DAY_LIMIT), "redeemMin", "1.00", "serviceCharge", Double.valueOf(FEE_RATE),
                    "isNewUser", 0, "redeemDesc", "预计2小时内到账", "redeemDesc1", "预计实时到账", "provinceList", areas(PROVINCES));
        });
        s.on(P + "cityList.shtml", r -> {
            if (r.get("provinceCode").length() < 2) return fail("省份不存在");
            List<Map<String, Object>> l = new ArrayList<>();
            for (String[] c : CITIES) if (c[0].startsWith(r.get("provinceCode").substring(0, 2))) l.add(Json.obj("areacode", c[0], "areaname", c[1]));
            return Accounts.ok("cityList", l);
        });
        s.on(P + "account/redeem.shtml", r -> withdraw(Accounts.get(r.get("custUid")), r, false));
        s.on(P + "account/redeemServiceCharge.shtml", r -> withdraw(Accounts.get(r.get("custUid")), r, false));
        s.on(P + "account/quickRedeem.shtml", r -> withdraw(Accounts.get(r.get("custUid")), r, true));
        s.on(P + "account/quickRedeemForFee.shtml", r -> withdraw(Accounts.get(r.get("custUid")), r, true));
        s.on(P + "account/tradeHistory.shtml", r -> {
            Accounts.Account a = Accounts.get(r.get("custUid"));
            String dateType = r.get("dateType");
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> t : a.trades) {
                String m = String.valueOf(t.get("tradeMoney"));
                boolean frozen = Boolean.TRUE.equals(t.get("frozen"));
                if (frozen != "1".equals(r.get("accountType"))) continue;
                if ("1".equals(dateType) && !m.startsWith("+") || "2".equals(dateType) && !m.startsWith("-")) continue;
                l.add(t);
            }
            return Accounts.ok("pageCount", 1, "details", l);
        });
        // identity and pay password
        s.on(P + "sc/index.shtml", r -> {
            Accounts.Account a = Accounts.get(r.get("custUid"));
            return Accounts.ok("isSetPwd", a.password == null ? 1 : 0, "hasBankCard", a.cards.size(), "isAuthentication", verified(a),
                    "isCompleteInfo", a.realName == null ? 0 : 1);
        });
        s.on(P + "unCenter/index.shtml", r -> {
            Accounts.Account a = Accounts.get(r.get("custUid"));
            return Accounts.ok("isAuthentication", verified(a), "realName", a.realName, "identityNo", a.idCard);
        });
        s.on(P + "unCenter/updateUserInfo.shtml", r -> {
            Accounts.Account a = Accounts.get(r.get("custUid"));
            a.realName = r.get("realName");
            a.idCard = r.get("identityNo");
            return Accounts.ok();
        });
        s.on(P + "sc/saveUserInfo.shtml", r -> {
            Accounts.Account a = Accounts.get(r.get("custUid"));
            if (a.password != null) return fail("支付密码已设置");
            a.realName = r.get("realName");
            a.idCard = r.get("identityNo");
            a.password = Accounts.decrypt(r.get("aesTranPwd"), KEY);
            return Accounts.ok();
        });
        s.on(P + "bindCard/setTranPwd.shtml", r -> {
            Accounts.Account a = Accounts.get(r.get("custUid"));
            if (a.password != null) return fail("支付密码已设置");
            a.password = Accounts.decrypt(r.get("aesTranPwd"), KEY);
            return Accounts.ok();
        });
        s.on(P + "sc/setTranPwd.shtml", r -> {
            Accounts.Account a = Accounts.get(r.get("custUid"));
            if (pending(r.get("valiToken"), "pwd", a.uid) == null) return fail("验证已失效，请重新验证");
            PENDING.remove(r.get("valiToken"));
            a.password = Accounts.decrypt(r.get("aesTranPwd"), KEY);
            return Accounts.ok();
        });
        s.on(P + "account/valiTranPwd.shtml", r -> {
            Accounts.Account a = Accounts.get(r.get("custUid"));
            if (!a.paysWith(r.get("aesTranPwd"), KEY)) return Accounts.answer("E0002", "支付密码错误");
            return Accounts.ok("valiToken", token("pwd", a.uid));
        });
        s.on(P + "sc/findTranPwdByInfo.shtml", r -> {
            Accounts.Account a = Accounts.get(r.get("custUid"));
            if (a.realName == null || !a.realName.equals(r.get("realName")) || !r.get("identityNo").equalsIgnoreCase(a.idCard)) return fail("身份信息不符");
            return Accounts.ok("valiToken", token("pwd", a.uid));
        });
        s.on(P + "sc/findTranPwdSendCode.shtml", r -> {
            Accounts.Account a = Accounts.get(r.get("custUid"));
            if (a.realName == null || !a.realName.equals(r.get("realName")) || !r.get("identityNo").equalsIgnoreCase(a.idCard)) return fail("身份信息不符");
            if (!r.get("mobileNo").equals(a.phone)) return fail("手机号与预留手机号不符");
            Accounts.sendCode(a.phone);
            return Accounts.ok("mobileToken", token("find", a.uid, "phone", a.phone));
        });
        s.on(P + "sc/findTranPwdvaliCode.shtml", r -> {
            Accounts.Account a = Accounts.get(r.get("custUid"));
            Map<String, Object> m = pending(r.get("mobileToken"), "find", a.uid);
            if (m == null || !Accounts.checkCode((String) m.get("phone"), r.get("phoneCode"))) return Accounts.answer("E0003", "验证码错误");
            PENDING.remove(r.get("mobileToken"));
            return Accounts.ok("valiToken", token("pwd", a.uid));
        });
        // cards
        s.on(P + "banklist.shtml", r -> Accounts.ok("bankList", banks()));
        s.on(P + "bindCard/vailBankInfo.shtml", r -> {
            Accounts.Account a = Accounts.get(r.get("custUid"));
            String[] b = bank(r.get("bankCardNo"));
            if (b == null) return fail("暂不支持该银行");
            if (card(a, r.get("bankCardNo")) != null) return fail("该卡已绑定");
            return Accounts.ok("realName", a.realName, "identityNo", a.idCard, "bankCardNo", r.get("bankCardNo"), "bankName", b[1],
                    "bankNo", b[2], "note", "", "isAuthentication", verified(a));
        });
        s.on(P + "bindCard/vailCardSendCode.shtml", r -> {
            Accounts.Account a = Accounts.get(r.get("custUid"));
            if (bank(r.get("bankCardNo")) == null) return fail("暂不支持该银行");
            if (a.realName != null && (!a.realName.equals(r.get("realName")) || !r.get("identityNo").equalsIgnoreCase(a.idCard))) return fail("持卡人信息不符");
            Accounts.sendCode(r.get("mobileNo"));
            return Accounts.ok("mobileToken", token("bind", a.uid, "phone", r.get("mobileNo"), "realName", r.get("realName"),
                    "identityNo", r.get("identityNo"), "bankCardNo", r.get("bankCardNo")));
        });
        s.on(P + "bindCard/vailCardVailCode.shtml", r -> {
            Accounts.Account a = Accounts.get(r.get("custUid"));
            Map<String, Object> m = pending(r.get("mobileToken"), "bind", a.uid);
            if (m == null || !Accounts.checkCode((String) m.get("phone"), r.get("phoneCode"))) return Accounts.answer("E0003", "验证码错误");
            PENDING.remove(r.get("mobileToken"));
            a.realName = (String) m.get("realName");
            a.idCard = (String) m.get("identityNo");
            a.phone = (String) m.get("phone");
            a.cards.add(newCard((String) m.get("bankCardNo"), a.phone));
            return Accounts.ok();
        });
        s.on(P + "account/unBinding.shtml", r -> {
            Accounts.Account a = Accounts.get(r.get("custUid"));
            if (!a.paysWith(r.get("tranPwd"), KEY)) return Accounts.answer("E0002", "支付密码错误");
            Map<String, Object> c = card(a, r.get("bankcardno"));
            if (c == null) return fail("银行卡未绑定");
            a.cards.remove(c);
            return Accounts.ok();
        });
        // red-packet records (RpApi keeps the envelopes), questions about a trade, static pages
        s.on(P + "redEnvelope/sendHistory.shtml", r -> RpApi.history(r, true));
        s.on(P + "redEnvelope/receiveHistory.shtml", r -> RpApi.history(r, false));
        StandInServer.Handler order = r -> {
            for (Map<String, Object> t : Accounts.get(r.get("custUid")).trades) {
                if (t.get("tradeNo").equals(r.get("orderNo"))) return Accounts.ok("orderNo", t.get("tradeNo"), "tradeState", t.get("tradeState"));
            }
            return fail("订单不存在");
        };
        s.on(P + "order/appealOrder.shtml", order);
        s.on(P + "order/questionOrder.shtml", order);
        String[][] pages = {{"/public/static/faq-wallet.html", "钱包常见问题"}, {"/public/static/zft-agreement.html", "示例银行用户服务协议"},
                {"/public/static/agreement.html", "示例平台用户协议"}, {"/static/protocol/agreement.html", "示例平台用户协议"},
                {"/public/static/faq.html", "红包常见问题"}};
        for (String[] page : pages) s.on(page[0], r -> "<html><body><h1>" + page[1] + "</h1></body></html>");
    }
}
