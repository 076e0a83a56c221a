// Stand-in for the app's backend (AppApiService): the background parts (tracking reports, location points, hot fix).
package server;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * driver/waybill/submitOpenApi (a freight-platform SDK call's outcome, kept in "openApiReports"),
 * driver/point/upload (a waybill's position at a state 1-5, kept in "locationPoints"),
 * driver/hotfix/query (the newest published patch, status 1, of "hotfixPatches" for appUid and
 * versionName, or null) and driver/hotfix/report (a patch or load result, kept in "hotfixReports").
 */
final class BackgroundApi {
    private BackgroundApi() {}

    static void install(Router r, BackendServer server) {
        Store store = server.store();

        r.post("driver/waybill/submitOpenApi", req -> {
            String waybillId = req.param("waybillid");
            if (req.param("apiname") == null) return Reply.fail("接口名称不能为空");
            JsonObject o = fields(req);
            o.addProperty("_driverId", req.driverId());
            o.addProperty("createtime", Store.now());
            store.insert("openApiReports", o);
            return Reply.ok(waybillId == null ? "" : waybillId);
        });

        r.post("driver/point/upload", req -> {
            JsonObject w = store.find("waybills", "waybillid", req.param("waybillId"));
            if (w == null || !WaybillApi.isMine(w, req)) return Reply.fail("运单不存在");
            int state = req.intParam("state", 0);
            if (state < 1 || state > 5) return Reply.fail("运单状态错误");
            JsonObject p = fields(req);
            p.addProperty("_driverId", req.driverId());
            p.addProperty("createtime", Store.now());
            store.insert("locationPoints", p);
            return Reply.ok("上传成功");
        });

        r.get("driver/hotfix/query", req -> {
            String appUid = req.param("appUid");
            String versionName = req.param("versionName");
            JsonObject best = null;
            for (JsonObject p : store.where("hotfixPatches", p -> Json.same(p, "appUid", appUid)
                    && Json.same(p, "versionName", versionName) && Json.num(p, "status", 0) == 1)) {
                if (best == null || Json.num(p, "patchVersion", 0) > Json.num(best, "patchVersion", 0)) best = p;
            }
            return Reply.ok(best);
        });

        r.post("driver/hotfix/report", req -> {
            if (req.param("errorCode") == null) return Reply.fail("上报结果为空");
            JsonObject o = fields(req);
            o.addProperty("_driverId", req.driverId());
            o.addProperty("createtime", Store.now());
            store.insert("hotfixReports", o);
            JsonObject patch = store.find("hotfixPatches", "uid", req.param("patchUid"));
            if (patch != null && "1".equals(req.param("patchResult"))) {
                patch.addProperty("applySuccessSize", Json.num(patch, "applySuccessSize", 0) + 1);
            }
            if (patch != null) patch.addProperty("applySize", Json.num(patch, "applySize", 0) + 1);
            return Reply.ok("上报成功");
        });
    }

    private static JsonObject fields(Request req) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : req.params().entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o;
    }
}
