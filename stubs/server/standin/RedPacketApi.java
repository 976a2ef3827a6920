/*
 * Part of the stand-in server (see StandInServer): the app server's red packet token
 * (DemoServers.ZZServer() + /g2/mf/token/get), which the app hands to the red packet and wallet
 * SDKs as their thirdToken. A user gets one token, issued on the first ask and the same after.
 *
 * Its own call, for tests and tries:
 *   /__standin/mftoken?user_id=U     the token issued to U ("" when none)
 */
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class RedPacketApi {

    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    private RedPacketApi() {
    }

    /** Whether this token was issued to this user. */
    public static boolean issued(String userId, String token) {
        return token != null && token.equals(TOKENS.get(userId));
    }

    static void register(StandInServer s) {
        s.on("/g2/mf/token/get", r -> {
            Object user = r.json().get("user_id");
            if (user == null || String.valueOf(user).isEmpty()) {
                return Json.write(Json.obj("errno", "-1", "errmsg", "用户未登录"));
            }
            String token = TOKENS.computeIfAbsent(String.valueOf(user), u -> UUID.randomUUID().toString().replace("-", ""));
            return Json.write(Json.obj("errno", "0", "errmsg", "", "data", token));
        });
        s.on("/__standin/mftoken", r -> TOKENS.getOrDefault(r.get("user_id"), ""));
    }
}
