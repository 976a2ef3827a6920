/*
 * Part of the stand-in server (see StandInServer): the red-packet API of com.velnetor.rplib at
 * https://partner-api.example/ (api/v2/redEnvelope/..., api/v2/transfer/..., and the wallet check
 * api/v3/wallet/ifWallet.shtml that walletlib calls too). It keeps envelopes, grabs, transfers and
 * the tokens of the card and password steps in memory; balance, password, identity, cards and codes
 * are the shared per-user state of Accounts. Amounts travel in fen; answers show yuan.
 *
 * Payment steps answer unpaid (ER035, payStatus 2) unless a test has called /__standin/paid?value=true.
 * Its own call, for tests and tries:
 *   /__standin/rp/balance?uid=U&fen=N[&password=P]   sets a user's balance (and pay password P)
 *   /__standin/rp/expire?envelopeId=E                 the envelope's day is over: what is left goes back
 *   /__standin/rp/refusecode?key=PHONE                the next bank-card code to PHONE is refused (sent too often)
 */
package standin;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class RpApi {

    static final class Envelope {
        String id, sender, summary, name, groupId, receiver, time;
        boolean single, lucky, paid, expired;
        int number;
        long money, left;
        final List<Map<String, Object>> grabs = new ArrayList<>();
    }

    static final class Transfer {
        String order, sender, receiver, desc, time, dealTime = "";
        long amount;
        boolean paid;
        int type; // 0 wait, 1 collected, 2 returned
    }

    private static final Map<String, Envelope> ENVELOPES = new ConcurrentHashMap<>();
    private static final Map<String, Transfer> TRANSFERS = new ConcurrentHashMap<>();
    private static final Map<String, String> NAMES = new ConcurrentHashMap<>();
    /** mobileToken / valiToken / trade_id → what it was issued for. */
    private static final Map<String, Map<String, Object>> TOKENS = new ConcurrentHashMap<>();
    /** Orders paid outside (Alipay, WeChat): paid once the stand-in is set paid and the status is asked. */
    private static final Map<String, Runnable> EXTERNAL = new ConcurrentHashMap<>();
    /** Phones whose next bank-card code is refused. */
    private static final Set<String> REFUSED = ConcurrentHashMap.newKeySet();
    private static final Random RANDOM = new Random();
    private static final String R = "/api/v2/redEnvelope/", T = "/api/v2/transfer/";
    /** The key rplib's HttpManager encrypts the pay password with. */
    private static final String KEY = "DES_KEY_PLACEHOLDER";

    private RpApi() {
    }

    static String yuan(long fen) {
        return new BigDecimal(fen).movePointLeft(2).setScale(2).toPlainString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String name(String uid) {
        return NAMES.getOrDefault(uid, uid);
    }

    static String token(Map<String, Object> what) {
        String t = UUID.randomUUID().toString();
        TOKENS.put(t, what);
        return t;
    }

    /** What the pay screen needs, for the payer. */
    static Object[] payInfo(Accounts.Account a, Object... more) {
        List<Map<String, Object>> cards = new ArrayList<>();
        for (Map<String, Object> c : a.cards) {
            String no = (String) c.get("bankCardNo");
            cards.add(Json.obj("bankCardNo", no, "bankName", c.get("bankName"), "mobileNo", c.get("mobileNo"),
                    "bankCardNoDesc", "尾号" + no.substring(no.length() - 4), "logo_url", ""));
        }
        Object[] base = {"balance", yuan(a.balance), "isVailPwd", a.password == null ? "0" : "1",
                "bSetPwd", a.password == null ? "1" : "0", "hasPwd", a.password == null ? 0 : 1,
                "isSupportAliPay", "1", "isSupportWeChatPay", "1", "isAuthentication", a.realName == null ? 0 : 1,
                "isComplete", a.realName == null ? 0 : 1, "realName", a.realName, "myBankcards", cards};
        Object[] all = new Object[base.length + more.length];
        System.arraycopy(more, 0, all, 0, more.length);
        System.arraycopy(base, 0, all, more.length, base.length);
        return all;
    }

    /** A payment of fen by the user: the checks of the pay type, then paid only when the stand-in is set paid. */
    static String pay(StandInServer.Request r, long fen, Runnable onPaid) {
        Accounts.Account a = Accounts.get(r.get("custUid"));
        String type = r.get("paytype");
        if ("0".equals(type)) {
            if (!a.paysWith(r.get("aesTranPwd"), KEY)) return Accounts.answer("R0012", "支付密码错误");
            if (a.balance < fen) return Accounts.answer("ER011", "余额不足");
        } else if ("5".equals(type)) {
            Map<String, Object> t = TOKENS.get(r.get("trade_id"));
            if (t == null || !Accounts.checkCode((String) t.get("phone"), r.get("trade_code"))) return Accounts.answer("TP011", "验证码错误");
        } else if ("2".equals(type) || "3".equals(type)) {
            EXTERNAL.put(r.get("envelopeId") + r.get("transferOrderNo"), onPaid);
        }
        if ("2".equals(type)) {
            return Accounts.ok("paramStr", "out_trade_no=" + r.get("envelopeId") + r.get("transferOrderNo") + "&total_fee=" + yuan(fen));
        } else if ("3".equals(type)) {
            return Accounts.ok("payUrl", "https://partner-api.example/api/v2/wxpay.shtml?fee=" + yuan(fen));
        } else if ("4".equals(type)) {
            return Accounts.ok("hasCompInfo", a.realName == null ? "0" : "1", "realName", a.realName);
        }
        if (!Accounts.paid()) return Accounts.answer("ER035", "支付结果未知");
        if ("0".equals(type)) a.balance -= fen;
        onPaid.run();
        return Accounts.ok();
    }

    static void settle(String order) {
        Runnable onPaid = Accounts.paid() ? EXTERNAL.remove(order) : null;
        if (onPaid != null) onPaid.run();
    }

    static Map<String, Object> grabView(Envelope e, String uid) {
        int status;
        Map<String, Object> mine = null;
        for (Map<String, Object> g : e.grabs) if (uid.equals(g.get("uid"))) mine = g;
        if (mine != null) status = 1;
        else if (e.single && uid.equals(e.sender)) status = 4;
        else if (e.expired) status = 2;
        else if (e.left == 0) status = 3;
        else status = 0;
        List<Map<String, Object>> infos = new ArrayList<>();
        long best = -1;
        for (Map<String, Object> g : e.grabs) best = Math.max(best, (Long) g.get("fen"));
        for (Map<String, Object> g : e.grabs) {
            infos.add(Json.obj("userName", name((String) g.get("uid")), "money", yuan((Long) g.get("fen")),
                    "grabTime", g.get("time"), "isBest", e.lucky && e.grabs.size() == e.number && (Long) g.get("fen") == best));
        }
        return Json.obj("envelopeId", e.id, "envelopeStatus", status, "hasLeft", e.number - e.grabs.size(),
                "total", e.number, "totalMoney", yuan(e.money), "grabMoney", mine == null ? "0.00" : yuan((Long) mine.get("fen")),
                "envelopeType", e.single ? 2 : e.lucky ? 1 : 0, "summary", e.summary, "sendUserName", name(e.sender),
                "sendUserId", e.sender, "createTime", e.time, "isSelf", uid.equals(e.sender), "grabInfo", infos);
    }

    static String envelope(StandInServer.Request r, boolean single) {
        String uid = r.get("custUid");
        Envelope e = new Envelope();
        e.id = "rp" + (ENVELOPES.size() + 1) + UUID.randomUUID().toString().substring(0, 6);
        e.sender = uid;
        e.single = single;
        e.summary = r.get("summary");
        e.name = r.get("envelopeName");
        e.money = Long.parseLong(r.get("money"));
        e.number = single ? 1 : Integer.parseInt(r.get("number"));
        e.lucky = !single && "1".equals(r.get("redEnvelopeType"));
        e.receiver = r.get("receiveUserid");
        e.groupId = r.get("groupId");
        e.time = now();
        if (e.number <= 0 || e.money < e.number) return Accounts.answer("R0001", "单个红包金额不可低于0.01元");
        e.left = e.money;
        ENVELOPES.put(e.id, e);
        return Accounts.answer(Accounts.OK, "成功", payInfo(Accounts.get(uid), "envelopeId", e.id));
    }

    static String grab(StandInServer.Request r) {
        String uid = r.get("custUid");
        Envelope e = ENVELOPES.get(r.get("envelopeId"));
        if (e == null || !e.paid) return Accounts.answer("R0020", "红包不存在");
        synchronized (e) {
            Map<String, Object> v = grabView(e, uid);
            int status = (Integer) v.get("envelopeStatus");
            if (status == 1) return Accounts.answer("R0021", "您已领取过该红包");
            if (status == 4 || (e.single && !uid.equals(e.receiver))) return Accounts.answer("R0022", "该红包不能领取");
            if (status == 2 || status == 3) return Accounts.answer(Accounts.OK, "成功", kv(v));
            int rest = e.number - e.grabs.size();
            long fen;
            if (rest == 1) fen = e.left;
            else if (e.lucky) fen = 1 + (long) (RANDOM.nextDouble() * (e.left / rest * 2 - 1));
            else fen = e.money / e.number;
            fen = Math.min(fen, e.left - (rest - 1));
            e.left -= fen;
            e.grabs.add(Json.obj("uid", uid, "fen", fen, "time", now()));
            Accounts.get(uid).balance += fen;
            NAMES.putIfAbsent(uid, r.get("nickName").isEmpty() ? uid : r.get("nickName"));
            return Accounts.answer(Accounts.OK, "成功", kv(grabView(e, uid)));
        }
    }

    static Object[] kv(Map<String, Object> m) {
        List<Object> l = new ArrayList<>();
        for (Map.Entry<String, Object> x : m.entrySet()) {
            l.add(x.getKey());
            l.add(x.getValue());
        }
        return l.toArray();
    }

    static String history(StandInServer.Request r, boolean sent) {
        String uid = r.get("custUid");
        List<Map<String, Object>> list = new ArrayList<>();
        long total = 0;
        int best = 0;
        for (Envelope e : ENVELOPES.values()) {
            if (!e.paid) continue;
            if (sent && uid.equals(e.sender)) {
                total += e.money;
                list.add(Json.obj("envelopeId", e.id, "envelopeType", e.single ? 2 : e.lucky ? 1 : 0, "money", yuan(e.money),
                        "time", e.time, "status", "已领取" + e.grabs.size() + "/" + e.number));
            }
            if (!sent) for (Map<String, Object> g : e.grabs) {
                if (!uid.equals(g.get("uid"))) continue;
                total += (Long) g.get("fen");
                if (Boolean.TRUE.equals(grabView(e, uid).get("isBest"))) best++;
                list.add(Json.obj("envelopeId", e.id, "envelopeType", e.single ? 2 : e.lucky ? 1 : 0, "userName", name(e.sender),
                        "money", yuan((Long) g.get("fen")), "time", g.get("time"), "status", ""));
            }
        }
        return Accounts.ok("list", list, "totalMoney", yuan(total), sent ? "sendNum" : "receiveNum", list.size(), "bestNum", best);
    }

    static String transferView(Transfer t, String uid) {
        boolean self = uid.equals(t.sender);
        return Accounts.ok("isSelf", self, "transferType", t.type, "username", name(self ? t.receiver : t.sender),
                "amount", yuan(t.amount), "transferTime", t.time, "dealTime", t.dealTime, "sendUserName", name(t.sender));
    }

    static String transferDeal(StandInServer.Request r, int type) {
        Transfer t = TRANSFERS.get(r.get("transferOrderNo"));
        if (t == null || !t.paid || !r.get("custUid").equals(t.receiver)) return Accounts.answer("T0001", "转账不存在");
        synchronized (t) {
            if (t.type != 0) return Accounts.answer("T0002", "该转账已处理");
            t.type = type;
            t.dealTime = now();
            Accounts.get(type == 1 ? t.receiver : t.sender).balance += t.amount;
        }
        return Accounts.ok();
    }

    static void register(StandInServer s) {
        s.on("/__standin/rp/balance", r -> {
            Accounts.Account a = Accounts.get(r.get("uid"));
            a.balance = Long.parseLong(r.get("fen"));
            if (!r.get("password").isEmpty()) a.password = r.get("password");
            return Json.write(a.toJson());
        });
        s.on("/__standin/rp/expire", r -> {
            Envelope e = ENVELOPES.get(r.get("envelopeId"));
            synchronized (e) {
                e.expired = true;
                Accounts.get(e.sender).balance += e.left;
                e.left = 0;
            }
            return "expired";
        });
        s.on("/__standin/rp/refusecode", r -> {
            REFUSED.add(r.get("key"));
            return "refused";
        });
        s.on("/api/v3/wallet/ifWallet.shtml", r -> r.get("custUid").isEmpty() || r.get("thirdToken").isEmpty()
                ? Accounts.answer("U0001", "用户未登录") : Accounts.ok());
        s.on(R + "getRedInfo.shtml", r -> {
            if (!r.get("nickName").isEmpty()) NAMES.put(r.get("custUid"), r.get("nickName"));
            return Accounts.ok("singleMaxLimitMoney", 200, "summary", "恭喜发财，大吉大利！", "envelopeName", "红包");
        });
        s.on(R + "updateUserInfo.shtml", r -> {
            if (r.get("custUid").isEmpty()) return Accounts.answer("U0001", "用户未登录");
            if (!r.get("nickName").isEmpty()) NAMES.put(r.get("custUid"), r.get("nickName"));
            return Accounts.ok();
        });
        s.on(R + "single.shtml", r -> envelope(r, true));
        s.on(R + "group.shtml", r -> envelope(r, false));
        s.on(R + "pay.shtml", r -> {
            Envelope e = ENVELOPES.get(r.get("envelopeId"));
            if (e == null || !r.get("custUid").equals(e.sender)) return Accounts.answer("R0020", "红包不存在");
            if (e.paid) return Accounts.answer("R0023", "红包已支付");
            return pay(r, e.money, () -> e.paid = true);
        });
        s.on(T + "pay.shtml", r -> {
            Transfer t = TRANSFERS.get(r.get("transferOrderNo"));
            if (t == null || !r.get("custUid").equals(t.sender)) return Accounts.answer("T0001", "转账不存在");
            if (t.paid) return Accounts.answer("T0003", "转账已支付");
            return pay(r, t.amount, () -> t.paid = true);
        });
        StandInServer.Handler sign = r -> {
            Accounts.Account a = Accounts.get(r.get("custUid"));
            for (Map<String, Object> c : a.cards) {
                if (!c.get("bankCardNo").equals(r.get("bankCardNo"))) continue;
                String trade = r.get("trade_id").isEmpty() ? token(Json.obj("phone", c.get("mobileNo"))) : r.get("trade_id");
                if (!TOKENS.containsKey(trade)) return Accounts.answer("TP012", "交易不存在");
                Accounts.sendCode((String) TOKENS.get(trade).get("phone"));
                return Accounts.ok("trade_id", trade);
            }
            return Accounts.answer("C0001", "银行卡不存在");
        };
        s.on(R + "jdpaySign.shtml", sign);
        s.on(T + "jdpaySign.shtml", sign);
        StandInServer.Handler status = r -> {
            settle(r.get("envelopeId"));
            Envelope e = ENVELOPES.get(r.get("envelopeId"));
            return e == null ? Accounts.answer("R0020", "红包不存在") : Accounts.ok("envelopeId", e.id, "payStatus", e.paid ? 1 : 2);
        };
        s.on(R + "queryRedPayStatusById.shtml", status);
        s.on(R + "queryRedEnvelopeById.shtml", status);
        s.on(T + "queryPayStatusByOrderNo.shtml", r -> {
            settle(r.get("orderNo"));
            Transfer t = TRANSFERS.get(r.get("orderNo"));
            return t == null ? Accounts.answer("T0001", "转账不存在") : Accounts.ok("payStatus", t.paid ? 1 : 2);
        });
        StandInServer.Handler index = r -> {
            Envelope e = ENVELOPES.get(r.get("envelopeId"));
            if (e == null || !e.paid) return Accounts.answer("R0020", "红包不存在");
            if (!r.get("nickName").isEmpty()) NAMES.put(r.get("custUid"), r.get("nickName"));
            return Accounts.answer(Accounts.OK, "成功", kv(grabView(e, r.get("custUid"))));
        };
        s.on(R + "groupGrab/index.shtml", index);
        s.on(R + "singleGrab/index.shtml", index);
        s.on(R + "groupGrab/grab.shtml", RpApi::grab);
        s.on(R + "singleGrab/grab.shtml", RpApi::grab);
        s.on(R + "grab/detail.shtml", index);
        s.on(R + "grab/detailByPage.shtml", index);
        // the wallet's own calls on the same envelopes
        s.on("/api/v1/wallet/queryRedEnvelopeById.shtml", status);
        s.on("/api/v1/wallet/redDetai.shtml", index);
        s.on(R + "sendHistory.shtml", r -> history(r, true));
        s.on(R + "receiveHistory.shtml", r -> history(r, false));

        s.on(T + "getTransferInfo.shtml", r -> {
            if (!r.get("recCustName").isEmpty()) NAMES.put(r.get("recCustUid"), r.get("recCustName"));
            if (!r.get("nickName").isEmpty()) NAMES.put(r.get("custUid"), r.get("nickName"));
            return Accounts.ok("recCustName", name(r.get("recCustUid")), "maxLimitMoney", "20000.00");
        });
        s.on(T + "confirmTransferInfo.shtml", r -> {
            Transfer t = new Transfer();
            t.order = "T" + (TRANSFERS.size() + 1) + UUID.randomUUID().toString().substring(0, 6);
            t.sender = r.get("custUid");
            t.receiver = r.get("recCustUid");
            t.desc = r.get("transferDesc");
            t.amount = Long.parseLong(r.get("amount"));
            t.time = now();
            if (t.amount <= 0 || t.sender.equals(t.receiver)) return Accounts.answer("T0004", "转账金额有误");
            TRANSFERS.put(t.order, t);
            return Accounts.answer(Accounts.OK, "成功", payInfo(Accounts.get(t.sender), "transferOrderNo", t.order));
        });
        s.on(T + "transferDetail.shtml", r -> {
            Transfer t = TRANSFERS.get(r.get("transferOrderNo"));
            String uid = r.get("custUid");
            if (t == null || !t.paid || !(uid.equals(t.sender) || uid.equals(t.receiver))) return Accounts.answer("T0001", "转账不存在");
            return transferView(t, uid);
        });
        s.on(T + "transferConfirm.shtml", r -> transferDeal(r, 1));
        s.on(T + "transferBack.shtml", r -> transferDeal(r, 2));

        s.on(R + "banklist.shtml", r -> Accounts.ok("bankList", WalletApi.banks()));
        s.on(R + "vailBankInfo.shtml", r -> {
            String no = r.get("bankCardNo");
            String[] bank = WalletApi.bank(no);
            if (bank == null) return Accounts.answer("C0002", "暂不支持该银行卡");
            Accounts.Account a = Accounts.get(r.get("custUid"));
            return Accounts.ok("isAuthentication", a.realName == null ? "0" : "1", "bankName", bank[1], "bankCardNo", no,
                    "realName", a.realName, "identityNo", a.idCard, "note", "", "bankNo", no.substring(0, 6));
        });
        s.on(R + "vailCardSendCode.shtml", r -> {
            Accounts.Account a = Accounts.get(r.get("custUid"));
            if (a.realName != null && !(a.realName.equals(r.get("realName")) && a.idCard.equals(r.get("identityNo"))))
                return Accounts.answer("C0003", "身份信息与实名信息不一致");
            if (REFUSED.remove(r.get("mobileNo"))) return Accounts.answer("C0008", "验证码发送过于频繁，请稍后再试");
            Accounts.sendCode(r.get("mobileNo"));
            return Accounts.ok("mobileToken", token(Json.obj("uid", a.uid, "name", r.get("realName"), "id", r.get("identityNo"),
                    "card", r.get("bankCardNo"), "phone", r.get("mobileNo"))));
        });
        s.on(R + "bindCardVailCode.shtml", r -> {
            Map<String, Object> t = TOKENS.get(r.get("mobileToken"));
            Accounts.Account a = Accounts.get(r.get("custUid"));
            if (t == null || !a.uid.equals(t.get("uid")) || !t.get("phone").equals(r.get("mobiletelno"))
                    || !t.get("card").equals(r.get("bankcardno")) || !t.get("name").equals(r.get("realname"))
                    || !t.get("id").equals(r.get("identityno"))) return Accounts.answer("C0004", "绑卡信息不一致");
            if (!Accounts.checkCode((String) t.get("phone"), r.get("phoneCode"))) return Accounts.answer("C0005", "验证码错误");
            TOKENS.remove(r.get("mobileToken"));
            a.realName = (String) t.get("name");
            a.idCard = (String) t.get("id");
            a.phone = (String) t.get("phone");
            a.cards.add(WalletApi.newCard((String) t.get("card"), a.phone));
            return Accounts.ok("isHasPwd", a.password == null ? 0 : 1);
        });
        s.on(R + "certify.shtml", r -> {
            Accounts.Account a = Accounts.get(r.get("custUid"));
            if (r.get("realName").isEmpty() || !r.get("identityNo").matches("\\d{17}[\\dXx]")) return Accounts.answer("C0006", "身份信息有误");
            a.realName = r.get("realName");
            a.idCard = r.get("identityNo");
            return Accounts.ok();
        });
        s.on(R + "setTranPwd.shtml", r -> setPassword(Accounts.get(r.get("custUid")), r.get("aesTranPwd")));
        s.on(R + "saveUserPwd.shtml", r -> {
            Accounts.Account a = Accounts.get(r.get("custUid"));
            if (a.realName == null) return Accounts.answer("C0007", "请先完善身份信息");
            return setPassword(a, r.get("aesTranPwd"));
        });
        s.on(R + "saveUserInfo.shtml", r -> {
            Accounts.Account a = Accounts.get(r.get("custUid"));
            if (r.get("realName").isEmpty() || !r.get("identityNo").matches("\\d{17}[\\dXx]")) return Accounts.answer("C0006", "身份信息有误");
            a.realName = r.get("realName");
            a.idCard = r.get("identityNo");
            return setPassword(a, r.get("aesTranPwd"));
        });
        s.on(R + "resetTranPwdSendCode.shtml", r -> {
            Accounts.Account a = Accounts.get(r.get("custUid"));
            boolean card = false;
            for (Map<String, Object> c : a.cards) card |= r.get("mobileNo").equals(c.get("mobileNo"));
            if (!r.get("realName").equals(a.realName) || !r.get("identityNo").equals(a.idCard) || !card)
                return Accounts.answer("P0001", "信息与绑卡信息不一致");
            Accounts.sendCode(r.get("mobileNo"));
            return Accounts.ok("mobileToken", token(Json.obj("uid", a.uid, "phone", r.get("mobileNo"))));
        });
        s.on(R + "findTranPwdValiCode.shtml", r -> {
            Map<String, Object> t = TOKENS.get(r.get("mobileToken"));
            if (t == null || !r.get("custUid").equals(t.get("uid")) || !Accounts.checkCode((String) t.get("phone"), r.get("phoneCode")))
                return Accounts.answer("P0002", "验证码错误");
            return Accounts.ok("valiToken", token(Json.obj("uid", t.get("uid"), "reset", "1")));
        });
        s.on(R + "findTranPwdValiInfo.shtml", r -> {
            Accounts.Account a = Accounts.get(r.get("custUid"));
            if (a.realName == null || !a.realName.equals(r.get("realName")) || !a.idCard.equals(r.get("identityNo")))
                return Accounts.answer("P0003", "身份信息有误");
            return Accounts.ok("valiToken", token(Json.obj("uid", a.uid, "reset", "1")));
        });
        s.on(R + "modifyTranPwd.shtml", r -> {
            Map<String, Object> t = TOKENS.remove(r.get("valiToken"));
            if (t == null || !r.get("custUid").equals(t.get("uid")) || !"1".equals(t.get("reset"))) return Accounts.answer("P0004", "请重新验证身份");
            return setPassword(Accounts.get((String) t.get("uid")), r.get("aesTranPwd"));
        });
    }

    static String setPassword(Accounts.Account a, String sent) {
        String pwd = Accounts.decrypt(sent, KEY);
        if (pwd == null || pwd.isEmpty()) return Accounts.answer("P0005", "支付密码不能为空");
        a.password = pwd;
        return Accounts.answer(Accounts.OK, "支付密码设置成功");
    }
}
