/*
 * Part of the stand-in server (see StandInServer): the Alipay red packet API of the app's own server
 * (aliwalletlib: /g2/alipay/...). It keeps the Alipay bind state per account, the orders, and the
 * packets made from paid orders with who grabbed them. An order is paid only when a test has set
 * payments paid (/__standin/paid?value=true, see Accounts).
 *
 * Its own call, for tests and tries:
 *   /__standin/alipay?accid=A     A's bind state and the packets A sent and received, as JSON
 *   /__standin/alipay/object?value=true   bind/exist answers a bound account in the object shape
 *                                 {"isAuthend":1} from now on (false: the number 1, the default)
 */
package standin;

import static standin.AppApi.answer;
import static standin.Json.str;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class AliApi {

    private static final long DAY = 24L * 3600 * 1000;
    private static final Map<String, String> BOUND = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 1000000);
    private static volatile boolean objectShape;

    private AliApi() {
    }

    private static String fail(String errmsg) {
        return answer("-1", errmsg, null);
    }

    private static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    /** The packet of a paid order as the app reads it (RedPackageData.RedPackageInfo). */
    private static synchronized Map<String, Object> info(Map<String, Object> o) {
        String status = o.get("receive_accid") != null ? "已领取"
                : System.currentTimeMillis() - (Long) o.get("paid_at") > DAY ? "已过期" : "未领取";
        return Json.obj("accid", o.get("accid"), "amount", o.get("amount"), "out_order_no", o.get("out_order_no"),
                "packet_name", o.get("packet_name"), "receive_accid", o.get("receive_accid"),
                "receive_status", status, "receive_time", o.get("receive_time"), "log_time", time((Long) o.get("paid_at")));
    }

    private static List<Object> packets(String accid, boolean sent) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> o : ORDERS.values()) {
            if (o.get("paid_at") != null && accid.equals(o.get(sent ? "accid" : "receive_accid"))) list.add(info(o));
        }
        return list;
    }

    static void register(StandInServer s) {
        s.on("/g2/alipay/bind/exist", r -> {
            String accid = str(r.json(), "accid");
            if (accid.isEmpty()) return fail("缺少用户");
            if (BOUND.containsKey(accid)) return answer("0", "", objectShape ? Json.obj("isAuthend", 1) : 1);
            // target_id and sign are made up here: sign is the hex hash code of the text, not a
            // key signature that Alipay could check.
            return answer("0", "", Json.obj("isAuthend", 0, "target_id", "T" + accid,
                    "sign", Integer.toHexString(("T" + accid).hashCode())));
        });
        s.on("/g2/alipay/bind", r -> {
            Map<String, Object> j = r.json();
            if (str(j, "accid").isEmpty() || str(j, "alipay_open_id").isEmpty()) return fail("授权信息不全");
            BOUND.put(str(j, "accid"), str(j, "alipay_open_id"));
            return answer("0", "", null);
        });
        s.on("/g2/alipay/bind/cancel", r -> BOUND.remove(str(r.json(), "accid")) != null
                ? answer("0", "", null) : fail("未绑定支付宝"));
        s.on("/g2/alipay/order/create", r -> {
            Map<String, Object> j = r.json();
            double amount;
            try {
                amount = Double.parseDouble(str(j, "amount"));
            } catch (NumberFormatException e) {
                return fail("请输入红包金额");
            }
            if (amount < 0.01) return fail("单个红包金额不可低于0.01元");
            if (amount > 200) return fail("单个红包金额不可超过200.00元");
            String no = "AR" + SEQ.incrementAndGet();
            long now = System.currentTimeMillis();
            j.put("out_order_no", no);
            j.put("amount", String.format("%.2f", amount));
            ORDERS.put(no, j);
            // The sign here is also just a hex hash code, taken over order number, amount and
            // time.
            return answer("0", "", Json.obj("out_order_no", no, "timestamp", time(now), "order_title", str(j, "order_title"),
                    "sign", Integer.toHexString((no + j.get("amount") + time(now)).hashCode())));
        });
        s.on("/g2/alipay/order/validate", r -> {
            Map<String, Object> j = r.json();
            Map<String, Object> o = ORDERS.get(str(j, "out_order_no"));
            if (o == null || !str(o, "accid").equals(str(j, "accid"))) return fail("订单不存在");
            // No Alipay query is made here. paid_at is stamped by the first validate that passes,
            // and later calls keep that time.
            if (!Accounts.paid()) return fail("订单未支付");
            o.putIfAbsent("paid_at", System.currentTimeMillis());
            return answer("0", "", o.get("out_order_no"));
        });
        s.on("/g2/alipay/packet/detail", r -> {
            Map<String, Object> o = ORDERS.get(str(r.json(), "out_order_no"));
            return o == null || o.get("paid_at") == null ? fail("红包不存在") : answer("0", "", info(o));
        });
        s.on("/g2/alipay/packet/receive", r -> {
            Map<String, Object> j = r.json();
            String accid = str(j, "accid");
            Map<String, Object> o = ORDERS.get(str(j, "out_order_no"));
            if (o == null || o.get("paid_at") == null) return fail("红包不存在");
            synchronized (AliApi.class) {
                String status = str(info(o), "receive_status");
                if (!"未领取".equals(status)) return fail("红包" + status);
                if ("0".equals(str(o, "session_type")) && !accid.equals(str(o, "target_id"))) return fail("不是发给你的红包");
                o.put("receive_accid", accid);
                o.put("receive_time", time(System.currentTimeMillis()));
            }
            return answer("0", "", Json.obj("amount", o.get("amount")));
        });
        s.on("/g2/alipay/packet/record", r -> {
            Map<String, Object> j = r.json();
            return answer("0", "", packets(str(j, "accid"), "send".equals(str(j, "type"))));
        });
        s.on("/__standin/alipay/object", r -> String.valueOf(objectShape = Boolean.parseBoolean(r.get("value"))));
        s.on("/__standin/alipay", r -> Json.write(Json.obj("bound", BOUND.containsKey(r.get("accid")),
                "sent", packets(r.get("accid"), true), "received", packets(r.get("accid"), false))));
    }
}
