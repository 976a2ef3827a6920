/*
 * Part of the stand-in server (see StandInServer): the endpoints of com.velnetor.tools, standing in
 * for the red-packet/wallet API's logo switch and error report, and for the device-info collectors
 * (collector.example, api-collection.example).
 *
 * Its own calls, for tests and tries:
 *   /__standin/fumin?partnerId=P&show=1   the 富民 logo flag answered to partner P (0 by default)
 *   /__standin/reports                    the error reports received, as JSON
 *   /__standin/collected                  the device-info uploads received (with their host), as JSON
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ToolsApi {

    private static final Map<String, Integer> FUMIN = new ConcurrentHashMap<>();
    private static final List<Map<String, Object>> REPORTS = new ArrayList<>();
    private static final List<Map<String, Object>> COLLECTED = new ArrayList<>();

    private ToolsApi() {
    }

    static void register(StandInServer s) {
        s.on("/api/v1/wallet/isShowFuMin.shtml", r -> {
            String partnerId = r.get("partnerId");
            if (partnerId.isEmpty()) return Accounts.answer("P0001", "partnerId 不能为空");
            return Accounts.ok("show", FUMIN.getOrDefault(partnerId, 0));
        });
        s.on("/api/appreport/reporterror.shtml", r -> keep(REPORTS, r));
        s.on("/api/v1/mobileDate/collectData.shtml", r -> keep(COLLECTED, r));
        s.on("/__standin/fumin", r -> {
            FUMIN.put(r.get("partnerId"), Integer.parseInt(r.get("show")));
            return Accounts.ok("show", FUMIN.get(r.get("partnerId")));
        });
        s.on("/__standin/reports", r -> read(REPORTS));
        s.on("/__standin/collected", r -> read(COLLECTED));
    }

    private static String keep(List<Map<String, Object>> list, StandInServer.Request r) {
        Map<String, Object> m = new LinkedHashMap<>(r.form);
        m.put("host", r.host);
        synchronized (list) {
            list.add(m);
        }
        return Accounts.ok();
    }

    private static String read(List<Map<String, Object>> list) {
        synchronized (list) {
            return Json.write(new ArrayList<>(list));
        }
    }
}
