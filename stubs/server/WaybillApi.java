// Stand-in for the app's backend (AppApiService): waybills (the driver's own) and sources (open to grab).
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Waybills live in "waybills" (UWaybill fields). A waybill is the driver's when driverid is the
 * driver's id; a source is one with status 0 and no driver. Status: 0 待接单, 1 已退单, 2 待装车,
 * 3 待配送, 4 配送中, 5 已送达, 6 已卸货, 7 已结算, 8 提现待审核, 9 已提现.
 * List types (the app's UWaybill.Type / StatusType): 0 unfinished, 1 finished, 2 cancelled, 3 today's.
 * Routes: driver/waybill/{list,count,grab,getWaybill,sourceDetail}; the driver's steps
 * driver/waybill/{takers (0 -> 3), distribution (3 -> 4, keeps containerStr as "containers"), served (4 -> 5), driverEvalhz (7, rated)}
 * and the checks driver/waybill/{inProgress,ownerPayRes}.
 */
final class WaybillApi {
    private WaybillApi() {}

    static void install(Router r, BackendServer server) {
        Store store = server.store();

        r.get("driver/waybill/list", req -> {
            int type = req.intParam("type", 0);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject w : mine(store, req)) if (ofType(w, type)) out.add(w);
            return Reply.ok(Json.page(DriverApi.newestFirst(out, "createtime"), req.intParam("current", 1), req.intParam("size", 15)));
        });

        r.get("driver/waybill/count", req -> {
            int unfinished = 0, finished = 0, today = 0, inDelivery = 0;
            for (JsonObject w : mine(store, req)) {
                if (ofType(w, 0)) unfinished++;
                if (ofType(w, 1)) finished++;
                if (ofType(w, 3)) today++;
                if (Json.num(w, "status", -1) == 4) inDelivery++;
            }
            JsonObject c = new JsonObject();
            c.addProperty("unfinishCount", unfinished);
            c.addProperty("finishCount", finished);
            c.addProperty("todayCount", today);
            c.addProperty("inDelivery", inDelivery);
            return Reply.ok(c);
        });

        // Sources: open waybills, optionally of one kind (type, 0 = all) and by start/end district.
        r.get("driver/waybill/grab", req -> {
            int type = req.intParam("type", 0);
            String from = req.param("fromArea"), to = req.param("toArea");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject w : sources(store)) {
                if (type != 0 && Json.num(w, "type", 0) != type) continue;
                if (from != null && !from.isEmpty() && !from.equals(Json.str(w, "fromarea"))) continue;
                if (to != null && !to.isEmpty() && !to.equals(Json.str(w, "toarea"))) continue;
                out.add(w);
            }
            return Reply.ok(Json.page(DriverApi.newestFirst(out, "createtime"), req.intParam("current", 1), req.intParam("size", 10)));
        });

        r.get("driver/waybill/getWaybill", req -> {
            JsonObject w = byWaybillId(store, req.param("waybillid", req.param("waybillId")));
            if (w == null || !(isMine(w, req) || isSource(w))) return Reply.fail("运单不存在");
            return Reply.ok(w);
        });

        r.get("driver/waybill/sourceDetail", req -> {
            JsonObject w = byWaybillId(store, req.param("waybillId", req.param("waybillid")));
            if (w == null || !(isSource(w) || isMine(w, req))) return Reply.fail("货源不存在或已被抢");
            w.addProperty("views", Json.num(w, "views", 0) + 1);
            return Reply.ok(w);
        });

        steps(r, store);
    }

    private static void steps(Router r, Store store) {
        // Accept an assigned waybill with a payee card of the driver's.
        r.post("driver/waybill/takers", req -> {
            JsonObject w = store.byId("waybills", req.param("id"));
            if (w == null || !isMine(w, req)) return Reply.fail("运单不存在");
            if (Json.num(w, "status", -1) != 0) return Reply.fail("运单状态已变更，请刷新");
            String card = req.param("bankCardId");
            if (card == null || store.first("bankCards", c -> Json.same(c, "id", card)
                    && Json.same(c, "driverid", String.valueOf(req.driverId()))) == null) return Reply.fail("请选择收款账户");
            w.addProperty("status", 3);
            w.addProperty("payaccount", card);
            w.addProperty("receivetime", Store.now());
            return Reply.ok("接单成功", "接单成功");
        });
        r.post("driver/waybill/distribution", req -> {
            for (JsonObject w : mine(store, req)) {
                if (Json.num(w, "status", -1) == 4) return Reply.fail("运单" + Json.str(w, "waybillid") + "正在配送中，请送达后再提货");
            }
            JsonObject w = store.byId("waybills", req.param("id"));
            boolean ready = w != null && Json.num(w, "status", -1) == 3;
            Reply done = step(store, req, 3, 4, "pickuptime", "ispickup", "提货成功");
            // The containers as loaded, with the quantities the driver entered at pickup.
            String boxes = req.param("containerStr");
            if (ready && Json.num(w, "status", -1) == 4 && boxes != null && boxes.startsWith("[")) w.add("containers", Json.parse(boxes));
            return done;
        });
        r.post("driver/waybill/served", req -> step(store, req, 4, 5, "unloadtime", "isunload", "送达成功"));
        r.post("driver/waybill/driverEvalhz", req -> {
            JsonObject w = byWaybillId(store, req.param("waybillid"));
            if (w == null || !isMine(w, req)) return Reply.fail("运单不存在");
            if (Json.num(w, "status", -1) < 7) return Reply.fail("运单未结算，暂不能评价");
            if (Json.str(w, "evaluateId") != null) return Reply.fail("该运单已评价");
            JsonObject e = new JsonObject();
            for (java.util.Map.Entry<String, String> p : req.params().entrySet()) e.addProperty(p.getKey(), p.getValue());
            e.addProperty("_driverId", req.driverId());
            e.addProperty("createtime", Store.now());
            store.insert("evaluations", e);
            w.addProperty("evaluateId", Json.num(e, "id", 0));
            return Reply.ok("评价成功", "评价成功");
        });
        // true (with the reason in msg) while another of the driver's waybills is on the road.
        r.get("driver/waybill/inProgress", req -> {
            for (JsonObject w : mine(store, req)) {
                if (Json.num(w, "status", -1) == 4) {
                    return Reply.ok("运单" + Json.str(w, "waybillid") + "正在配送中，请送达后再提货", true);
                }
            }
            return Reply.ok(false);
        });
        // Whether the shipper has paid the freight (ownerPayStatus 1 offline / 2 online).
        r.get("driver/waybill/ownerPayRes", req -> {
            JsonObject w = byWaybillId(store, req.param("waybillId"));
            if (w == null || !isMine(w, req)) return Reply.fail("运单不存在");
            return Reply.ok(Json.num(w, "ownerPayStatus", 0) > 0);
        });
    }

    private static Reply step(Store store, Request req, int from, int to, String timeField, String flagField, String done) {
        JsonObject w = store.byId("waybills", req.param("id"));
        if (w == null || !isMine(w, req)) return Reply.fail("运单不存在");
        if (Json.num(w, "status", -1) != from) return Reply.fail("运单状态已变更，请刷新");
        w.addProperty("status", to);
        w.addProperty(timeField, Store.now());
        w.addProperty(flagField, 1);
        if (req.param("system") != null) w.addProperty("system", req.param("system"));
        return Reply.ok(done, done);
    }

    static List<JsonObject> mine(Store store, Request req) {
        return store.where("waybills", w -> isMine(w, req));
    }

    static boolean isMine(JsonObject w, Request req) {
        return Json.num(w, "driverid", -1) == req.driverId();
    }

    static List<JsonObject> sources(Store store) {
        return store.where("waybills", WaybillApi::isSource);
    }

    static boolean isSource(JsonObject w) {
        return Json.num(w, "status", -1) == 0 && Json.num(w, "driverid", 0) == 0;
    }

    /** By the waybill number (waybillid), or by the numeric id. */
    static JsonObject byWaybillId(Store store, String id) {
        if (id == null) return null;
        JsonObject w = store.find("waybills", "waybillid", id);
        return w != null ? w : store.byId("waybills", id);
    }

    static boolean ofType(JsonObject w, int type) {
        long s = Json.num(w, "status", -1);
        switch (type) {
            case 0: return s == 0 || (s >= 2 && s <= 6);
            case 1: return s >= 7;
            case 2: return s == 1;
            case 3: {
                String today = Store.today();
                String created = AuthApi.orEmpty(Json.str(w, "createtime"));
                String received = AuthApi.orEmpty(Json.str(w, "receivetime"));
                return s != 1 && (created.startsWith(today) || received.startsWith(today));
            }
            default: return true;
        }
    }

    /** What the driver earns on a waybill: driverprice, else obtainprice. */
    static double driverPay(JsonObject w) {
        double p = Json.dbl(w, "driverprice", Double.NaN);
        return Double.isNaN(p) ? Json.dbl(w, "obtainprice", 0) : p;
    }
}
