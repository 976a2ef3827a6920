/*
 * Part of the stand-in server (see StandInServer): the app server's favourites ("collect") and the
 * share-app lookup of the chat features. Favourites are kept per accid in memory, with the content
 * string exactly as the app sent it; share apps are those a test or try registered.
 *
 * Its own calls, for tests and tries:
 *   /__standin/shareapp?app_key=K&app_name=N&icon_a=A&icon_b=B   registers a share app
 *   /__standin/collect?accid=A                                   the favourites of A as JSON
 * The favourites list and the share-app lookup take a failure set by AppApi's /__standin/fail.
 */
package standin;

import static standin.AppApi.answer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class FeatureApi {

    private static final List<Map<String, Object>> COLLECT = new ArrayList<>();
    private static final Map<String, Map<String, Object>> APPS = new ConcurrentHashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger();

    private FeatureApi() {
    }

    private static List<Map<String, Object>> of(String accid) {
        List<Map<String, Object>> l = new ArrayList<>();
        synchronized (COLLECT) {
            for (Map<String, Object> m : COLLECT) {
                if (m.get("accid").equals(accid)) l.add(Json.obj("id", m.get("id"), "content", m.get("content")));
            }
        }
        return l;
    }

    static void register(StandInServer s) {
        s.on("/g2/collect/append", r -> {
            Map<String, Object> j = r.json();
            Object accid = j.get("accid");
            Object content = j.get("content");
            if (accid == null || "".equals(accid) || !(content instanceof String)) {
                return answer("-1", "accid and content are needed", null);
            }
            int id = IDS.incrementAndGet();
            synchronized (COLLECT) {
                COLLECT.add(Json.obj("id", id, "accid", String.valueOf(accid), "content", content));
            }
            return answer("0", "", Json.obj("id", id));
        });
        AppApi.on(s, "/g2/collect/select", r -> {
            Object accid = r.json().get("accid");
            return accid == null ? answer("-1", "accid is needed", null) : answer("0", "", of(String.valueOf(accid)));
        });
        s.on("/g2/collect/delete", r -> {
            String id = String.valueOf(r.json().get("id"));
            boolean removed;
            synchronized (COLLECT) {
                removed = COLLECT.removeIf(m -> String.valueOf(m.get("id")).equals(id.replaceAll("\\.0$", "")));
            }
            return removed ? answer("0", "", null) : answer("-1", "no such favourite: " + id, null);
        });
        AppApi.on(s, "/g1/share/app/get", r -> {
            Map<String, Object> app = APPS.get(String.valueOf(r.json().get("app_key")));
            return app == null ? answer("-1", "unknown app_key", null) : answer("0", "", app);
        });
        s.on("/__standin/shareapp", r -> {
            APPS.put(r.get("app_key"), Json.obj("app_name", r.get("app_name"), "icon_a", r.get("icon_a"),
                    "icon_b", r.get("icon_b")));
            return "ok";
        });
        s.on("/__standin/collect", r -> Json.write(of(r.get("accid"))));
    }
}
