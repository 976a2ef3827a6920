/*
 * Part of the stand-in server (see StandInServer): the app server's accounts (DemoServers.ZZServer()):
 * SMS codes, register, WeChat sign-in and phone binding, the login password, and the app's current
 * version with its package. It also plays WeChat's side of sign-in: it issues the auth codes a
 * WeChat user's answer carries. Users are kept in memory; each answer is {errno, errmsg, data}.
 *
 * Its own calls, for tests and tries:
 *   /__standin/code?key=PHONE                      the last SMS code sent (Accounts)
 *   /__standin/wxcode?union=U&nick=N               a WeChat auth code for WeChat user U
 *   /__standin/user?accid=A | ?phone=P             the user as JSON (token, password, ...)
 *   /__standin/version?value=V&url=U&remarks=R     sets the app's current version (default 1.1)
 *   /__standin/fail?path=P&page=T                  the next request to P gets the error page T, or
 *                                                  no answer at all (404) without page
 */
package standin;

import static standin.Json.str;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AppApi {

    public static final class User {
        public final String accid;
        public final String token = UUID.randomUUID().toString().replace("-", "");
        public String phone;
        public String unionId;
        public String nickName;
        public String headImg;
        public String password;

        User(String accid) {
            this.accid = accid;
        }

        Map<String, Object> toJson() {
            return Json.obj("accid", accid, "token", token, "phone", phone, "union_id", unionId,
                    "nick_name", nickName, "head_img", headImg, "password", password);
        }
    }

    private static final Map<String, User> USERS = new ConcurrentHashMap<>();
    private static final Map<String, String> BY_PHONE = new ConcurrentHashMap<>();
    private static final Map<String, String> BY_UNION = new ConcurrentHashMap<>();
    /** WeChat auth codes issued: code to {union_id, nick_name}; a code serves once. */
    private static final Map<String, String[]> WX_CODES = new ConcurrentHashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger(100000);
    /** Paths whose next answer is the error page /__standin/fail set ("" for no answer at all). */
    private static final Map<String, String> FAILS = new ConcurrentHashMap<>();
    private static volatile String[] version = {"1.1", "https://download.example/app/cajian.apk", "修复了一些问题", "1.0"};

    private AppApi() {
    }

    /** The user with this account id, or null: how the messaging stand-in may check a sign-in. */
    public static User user(String accid) {
        return accid == null ? null : USERS.get(accid);
    }

    /** The app server's answer: errno, errmsg and data (also for AliApi and FeatureApi). */
    static String answer(String errno, String errmsg, Object data) {
        return Json.write(Json.obj("errno", errno, "errmsg", errmsg, "data", data));
    }

    /** s.on, but the next request to path takes the failure /__standin/fail set for it, if any. */
    static void on(StandInServer s, String path, StandInServer.Handler h) {
        s.on(path, r -> {
            String page = FAILS.remove(path);
            return page == null ? h.handle(r) : page.isEmpty() ? null : page;
        });
    }

    private static synchronized User create(String phone) {
        User u = new User("cj" + IDS.incrementAndGet());
        u.phone = phone;
        USERS.put(u.accid, u);
        BY_PHONE.put(phone, u.accid);
        return u;
    }

    private static String signedIn(User u) {
        return answer("0", "", Json.obj("accid", u.accid, "token", u.token));
    }

    static void register(StandInServer s) {
        on(s, "/g2/vecode/send", r -> {
            String phone = str(r.json(), "phone");
            if (!phone.matches("1[3-9]\\d{9}")) {
                return answer("-1", "手机号码无效", null);
            }
            Accounts.sendCode(phone);
            return answer("0", "", null);
        });
        s.on("/g2/user/register", r -> {
            Map<String, Object> j = r.json();
            String phone = str(j, "phone");
            if (!Accounts.checkCode(phone, str(j, "vecode"))) {
                return answer("-1", "验证码错误", null);
            }
            String accid = BY_PHONE.get(phone);
            return signedIn(accid != null ? USERS.get(accid) : create(phone));
        });
        on(s, "/g2/login/wx", r -> {
            Map<String, Object> j = r.json();
            if (j.containsKey("code")) {
                String[] wx = WX_CODES.remove(str(j, "code"));
                if (wx == null) {
                    return answer("-1", "微信授权失败", null);
                }
                String accid = BY_UNION.get(wx[0]);
                if (accid != null) {
                    return signedIn(USERS.get(accid));
                }
                return answer("1", "", Json.obj("head_img", "https://api.example/head/" + wx[0] + ".png",
                        "nick_name", wx[1], "union_id", wx[0]));
            }
            String phone = str(j, "phone");
            String union = str(j, "union_id");
            if (union.isEmpty() || !Accounts.checkCode(phone, str(j, "vecode"))) {
                return answer("-1", "验证码错误", null);
            }
            String accid = BY_PHONE.get(phone);
            User u = accid != null ? USERS.get(accid) : create(phone);
            u.unionId = union;
            u.nickName = str(j, "nick_name");
            u.headImg = str(j, "head_img");
            BY_UNION.put(union, u.accid);
            return signedIn(u);
        });
        s.on("/g2/passwd/exist", r -> {
            User u = user(str(r.json(), "accid"));
            return u == null ? answer("-1", "用户不存在", null) : answer("0", "", u.password != null);
        });
        s.on("/g2/passwd/set", r -> {
            Map<String, Object> j = r.json();
            User u = user(str(j, "accid"));
            String pwd = str(j, "password");
            if (u == null || pwd.isEmpty()) {
                return answer("-1", u == null ? "用户不存在" : "请输入密码", null);
            }
            if (u.password != null) {
                return answer("-1", "密码已设置", null);
            }
            u.password = pwd;
            return answer("0", "", null);
        });
        s.on("/g2/passwd/update", r -> {
            Map<String, Object> j = r.json();
            User u = user(str(j, "accid"));
            String pwd = str(j, "new_password");
            if (u == null || u.password == null || !u.password.equals(str(j, "old_password"))) {
                return answer("-1", "原密码错误", null);
            }
            if (pwd.isEmpty()) {
                return answer("-1", "请输入密码", null);
            }
            u.password = pwd;
            return answer("0", "", null);
        });
        s.on("/g2/version/isnew", r -> {
            String[] v = version;
            return answer("0", "", Json.obj("package_version", v[0], "package_url", v[1], "remarks", v[2],
                    "low_version", v[3]));
        });
        s.on("/app/cajian.apk", r -> "APK " + version[0]);
        s.on("/__standin/wxcode", r -> {
            String code = UUID.randomUUID().toString().replace("-", "");
            WX_CODES.put(code, new String[]{r.get("union"), r.get("nick").isEmpty() ? "微信用户" : r.get("nick")});
            return code;
        });
        s.on("/__standin/user", r -> {
            String accid = r.get("accid").isEmpty() ? BY_PHONE.get(r.get("phone")) : r.get("accid");
            User u = user(accid);
            return u == null ? "" : Json.write(u.toJson());
        });
        s.on("/__standin/fail", r -> {
            FAILS.put(r.get("path"), r.get("page"));
            return "ok";
        });
        s.on("/__standin/version", r -> {
            String url = r.get("url").isEmpty() ? version[1] : r.get("url");
            version = new String[]{r.get("value"), url, r.get("remarks"), version[3]};
            return r.get("value");
        });
    }
}
