/*
 * Part of the stand-in server (see StandInServer): the state that the red-packet API and the wallet
 * API share, per user (custUid): balance, frozen amount, pay password, identity, bank cards; the SMS
 * codes "sent"; and whether payment steps answer paid. Kept in memory.
 *
 * Its own calls, for tests and tries:
 *   /__standin/code?key=K          the last code sent to K (a phone number, or what the area uses)
 *   /__standin/paid?value=true     payment steps answer paid from now on (false: unpaid, the default)
 *   /__standin/account?uid=U       the user's state as JSON
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class Accounts {

    /** The answer code of a request that succeeded, in this API's {respstat, respmsg} shape. */
    public static final String OK = "0000";

    public static final class Account {
        public final String uid;
        /** In cents. */
        public long balance;
        public long frozen;
        /** The pay password itself, as each API decrypts it from what its library sent; null when none is set. */
        public String password;
        public String realName;
        public String idCard;
        public String phone;
        public final List<Map<String, Object>> cards = new ArrayList<>();
        public final List<Map<String, Object>> trades = new ArrayList<>();

        Account(String uid) {
            this.uid = uid;
        }

        /** True when sent, decrypted with the key of the API that received it, is the pay password. */
        boolean paysWith(String sent, String key) {
            return password != null && password.equals(decrypt(sent, key));
        }

        Map<String, Object> toJson() {
            return Json.obj("uid", uid, "balance", balance, "frozen", frozen, "password", password,
                    "realName", realName, "idCard", idCard, "phone", phone, "cards", cards, "trades", trades);
        }
    }

    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();
    private static volatile boolean paid;

    private Accounts() {
    }

    public static Account get(String uid) {
        return ACCOUNTS.computeIfAbsent(uid == null ? "" : uid, Account::new);
    }

    /** "Sends" a 6-digit code to key and keeps it. */
    public static String sendCode(String key) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(key, code);
        return code;
    }

    /** True when code is the last one sent to key; a code serves once. */
    public static boolean checkCode(String key, String code) {
        return code != null && !code.isEmpty() && CODES.remove(key, code);
    }

    /** A password as the libraries send it (DesUtil: DES/ECB/PKCS5 with key, in Base64), decrypted; null when it isn't one. */
    static String decrypt(String sent, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
            return new String(cipher.doFinal(Base64.getDecoder().decode(sent)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean paid() {
        return paid;
    }

    /** {respstat, respmsg} plus the given fields. */
    public static String answer(String respstat, String respmsg, Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("respstat", respstat);
        m.put("respmsg", respmsg);
        m.putAll(Json.obj(kv));
        return Json.write(m);
    }

    public static String ok(Object... kv) {
        return answer(OK, "成功", kv);
    }

    static void register(StandInServer s) {
        s.on("/__standin/code", r -> {
            String c = CODES.get(r.get("key"));
            return c == null ? "" : c;
        });
        s.on("/__standin/paid", r -> {
            paid = Boolean.parseBoolean(r.get("value"));
            return String.valueOf(paid);
        });
        s.on("/__standin/account", r -> Json.write(get(r.get("uid")).toJson()));
    }
}
