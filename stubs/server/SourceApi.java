// Stand-in for the app's backend (AppApiService): grabbing and bidding on sources, bid records, task plans.
package server;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Sources are the open waybills of WaybillApi. Grabbing one (hykccompany/uwaybillstrive/addwaybillStrive)
 * gives it to the driver with the chosen car (status 0, waiting for 接单). A bid
 * (hykccompany/waybillstriveinfo/saveBydriver, price in fen) on a bidding source (type 5) is kept in
 * "biddingRecords" (isValid 0 生效, 1 失效, 2 完成), listed by getListBydriverId and removed by
 * delete/{id}. Task plans ("taskPlans", a shipper's plan with publisherid) are paged by
 * hykccompany/utaskplan/page, read by hykccompany/utaskplan/{id}; hykccompany/open/appointWaybill makes a
 * waybill for the driver from a plan and takes its quantity off the plan's rest (tasksurplusnum).
 * hykccompany/matchmakingMixcom/driverToOwnerAxDail answers the number that reaches the shipper.
 */
final class SourceApi {
    private SourceApi() {}

    static void install(Router r, BackendServer server) {
        Store store = server.store();

        r.post("hykccompany/uwaybillstrive/addwaybillStrive", req -> {
            JsonObject w = store.byId("waybills", req.param("id"));
            if (w == null || !WaybillApi.isSource(w)) return Reply.fail("货源不存在或已被抢");
            if (Json.num(w, "type", 0) == 5) return Reply.fail("竞价货源请参与竞价");
            JsonObject car = myCar(store, req, req.param("carnumber"));
            if (car == null) return Reply.fail("车辆不存在");
            give(w, req, car);
            JsonObject vo = new JsonObject();
            vo.addProperty("show", false);
            vo.addProperty("waybillid", Json.str(w, "waybillid"));
            vo.addProperty("drivepullprice", Json.dbl(w, "drivepullprice", 0));
            vo.addProperty("taskprice", Json.dbl(w, "taskprice", 0));
            return Reply.ok("抢单成功", vo);
        });

        r.post("hykccompany/waybillstriveinfo/saveBydriver", req -> {
            JsonObject w = store.byId("waybills", req.param("striveId"));
            if (w == null || !WaybillApi.isSource(w)) return Reply.fail("货源不存在或已被抢");
            if (Json.num(w, "type", 0) != 5) return Reply.fail("该货源不是竞价货源");
            JsonObject car = myCar(store, req, req.param("plateNum"));
            if (car == null) return Reply.fail("车辆不存在");
            int price = req.intParam("biddingPrice", 0);
            if (price <= 0) return Reply.fail("竞价金额错误");
            JsonObject b = new JsonObject();
            b.addProperty("driverId", req.driverId());
            b.addProperty("drivercarId", Json.num(car, "id", 0));
            b.addProperty("biddingPrice", price);
            b.addProperty("createTime", Store.now());
            b.addProperty("isValid", 0);
            b.addProperty("striveId", Json.num(w, "id", 0));
            b.addProperty("plateNum", Json.str(car, "licenseplateno"));
            b.addProperty("driverMobile", Json.str(req.driver(), "mobile"));
            store.insert("biddingRecords", b);
            return Reply.ok("竞价成功", "竞价成功");
        });

        r.get("hykccompany/waybillstriveinfo/getListBydriverId", req -> {
            String valid = req.param("isValid");
            List<JsonObject> mine = store.where("biddingRecords", b -> Json.num(b, "driverId", -1) == req.driverId()
                    && (valid == null || valid.isEmpty() || Json.same(b, "isValid", valid)));
            return Reply.ok(DriverApi.toArray(DriverApi.newestFirst(mine, "createTime")));
        });

        r.delete("hykccompany/waybillstriveinfo/delete/{id}", req -> {
            String id = req.param("id");
            int n = store.removeIf("biddingRecords", b -> Json.same(b, "id", id) && Json.num(b, "driverId", -1) == req.driverId());
            return n == 0 ? Reply.fail("竞价记录不存在") : Reply.ok("删除成功", "删除成功");
        });

        r.get("hykccompany/utaskplan/page", req -> {
            String publisher = req.param("publisherid");
            String publicType = req.param("publicType");
            List<JsonObject> plans = store.where("taskPlans", p -> Json.same(p, "publisherid", publisher)
                    && (publicType == null || Json.same(p, "publicType", publicType)) && Json.num(p, "status", 0) == 1);
            return Reply.ok(Json.page(DriverApi.newestFirst(plans, "createtime"), req.intParam("current", 1), req.intParam("size", 10)));
        });

        r.get("hykccompany/utaskplan/{id}", req -> {
            JsonObject p = store.byId("taskPlans", req.param("id"));
            return p == null ? Reply.fail("任务计划不存在") : Reply.ok(p);
        });

        r.post("hykccompany/open/appointWaybill", req -> {
            JsonObject p = store.byId("taskPlans", req.param("taskId"));
            if (p == null || Json.num(p, "status", 0) != 1) return Reply.fail("任务计划不存在或已结束");
            JsonObject car = myCar(store, req, req.param("licenseplateno"));
            if (car == null) return Reply.fail("车辆不存在");
            double weight = parse(req.param("weight"));
            double rest = Json.dbl(p, "tasksurplusnum", 0);
            if (weight <= 0) return Reply.fail("单位数量错误");
            if (weight > rest) return Reply.fail("任务剩余数量不足，剩余" + rest + Json.str(p, "taskunit"));
            p.addProperty("tasksurplusnum", rest - weight);
            JsonObject w = new JsonObject();
            for (String f : new String[]{"fromprovince", "fromcity", "fromarea", "fromlocation", "fromlong", "fromlat",
                    "toprovince", "tocity", "toarea", "tolocation", "tolong", "tolat", "goodsname", "goodname", "goodid",
                    "shippername", "shipperphone", "consigneename", "consigneephone", "customername", "companyid",
                    "companyname", "contractnum", "taskunit", "taskprice", "drivepullprice", "publisherid", "businesstype"}) {
                if (p.has(f)) w.add(f, p.get(f));
            }
            long id = store.nextId("waybills");
            w.addProperty("id", id);
            w.addProperty("waybillid", String.format("WB%08d", id));
            w.addProperty("taskid", Json.num(p, "id", 0));
            w.addProperty("type", 4);
            w.addProperty("ordertype", 3);
            w.addProperty("assignWeight", weight);
            w.addProperty("ucreditid", weight);
            w.addProperty("driverprice", Math.round(weight * Json.dbl(p, "drivepullprice", 0) * 100) / 100.0);
            w.addProperty("createtime", Store.now());
            store.insert("waybills", w);
            give(w, req, car);
            JsonObject remind = new JsonObject();
            remind.addProperty("show", false);
            remind.addProperty("waybillid", Json.str(w, "waybillid"));
            remind.addProperty("drivepullprice", Json.dbl(p, "drivepullprice", 0));
            remind.addProperty("taskprice", Json.dbl(p, "taskprice", 0));
            return Reply.ok("派单成功", remind);
        });
    }

    /** The waybill becomes the driver's with the car, waiting for 接单 (status 0). */
    private static void give(JsonObject w, Request req, JsonObject car) {
        w.addProperty("driverid", req.driverId());
        w.addProperty("drivername", Json.str(req.driver(), "drivername"));
        w.addProperty("drivermobile", Json.str(req.driver(), "mobile"));
        w.addProperty("carid", Json.num(car, "id", 0));
        w.addProperty("carnumber", Json.str(car, "licenseplateno"));
        w.addProperty("status", 0);
    }

    private static JsonObject myCar(Store store, Request req, String plate) {
        if (plate == null || plate.isEmpty()) return null;
        for (JsonObject c : DriverApi.myCars(store, req)) if (plate.equals(Json.str(c, "licenseplateno"))) return c;
        return null;
    }

    private static double parse(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
