/*
 * Two builders produce the parameter maps for an auth request and an app pay request, and
 * buildOrderParam turns either map into a query string. The maps are HashMaps, so their order
 * comes only from the sort in buildOrderParam.
 */
package com.zenvora.chat.aliwalletlib.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the Alipay order and auth strings: the parameters, sorted by key, as key=value joined by
 * "&", values URL-encoded; the server signs the same parameters.
 */
public class OrderInfoUtil2_0 {

    public static Map<String, String> buildAuthInfoMap(String app_id, String pid, String target_id, boolean rsa2) {
        Map<String, String> keyValues = new HashMap<String, String>();
        keyValues.put("app_id", app_id);
        keyValues.put("pid", pid);
        // Fixed values of the auth request; only app_id, pid, target_id and the sign type vary.
        keyValues.put("apiname", "com.alipay.account.auth");
        keyValues.put("app_name", "mc");
        keyValues.put("biz_type", "openservice");
        keyValues.put("product_id", "APP_FAST_LOGIN");
        keyValues.put("scope", "kuaijie");
        keyValues.put("target_id", target_id);
        keyValues.put("auth_type", "AUTHACCOUNT");
        // rsa2 only picks the sign type name; no signing happens here.
        keyValues.put("sign_type", rsa2 ? "RSA2" : "RSA");
        return keyValues;
    }

    public static Map<String, String> buildOrderParamMap(String app_id, boolean rsa2, String out_trade_no,
                                                         String total_amount, String timestamp, String subject) {
        Map<String, String> keyValues = new HashMap<String, String>();
        keyValues.put("app_id", app_id);
        // The three values are put into the JSON text as given; amount 0.01, subject Gift and
        // order 42 give ..."total_amount":"0.01","subject":"Gift","out_trade_no":"42"}.
        keyValues.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\""
                + total_amount + "\",\"subject\":\"" + subject + "\",\"out_trade_no\":\"" + out_trade_no + "\"}");
        keyValues.put("charset", "utf-8");
        keyValues.put("method", "alipay.trade.app.pay");
        keyValues.put("sign_type", rsa2 ? "RSA2" : "RSA");
        keyValues.put("timestamp", timestamp);
        keyValues.put("version", "1.0");
        return keyValues;
    }

    public static String buildOrderParam(Map<String, String> map) {
        List<String> keys = new ArrayList<String>(map.keySet());
        // Keys sort in String natural order, by UTF-16 code unit, so app_id comes before
        // biz_content and biz_content before charset.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            // The separator goes before every pair but the first, so an empty map gives an empty
            // string.
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key).append("=").append(encode(map.get(key)));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            // A null value becomes an empty string and gives key= in the output; URLEncoder turns
            // spaces into +.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java, so this branch does not run in practice.
            return value;
        }
    }
}
