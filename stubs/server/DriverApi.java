// Stand-in for the app's backend (AppApiService): the driver's own data (home, my page, messages, cars, cards).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * driver/driver/my, driver/users/getUser, driver/account/driverAccount, driver/alct/accounts,
 * driver/alct/getAccountByCode, driver/driver/getDriverCode, driver/account/alctConfirmInvoice,
 * driver/users/expire, driver/users/getServicePhone, driver/ofterline/list, driver/party/check,
 * driver/message/{last,driver,update,delete}, driver/appPush/{info,details,page}, driver/activity/info,
 * driver/vehicle/mycars, driver/users/getCar, driver/bankcard/{myCards,allBank,addCard,addAlipayAccount,delCard},
 * /driver/driver/userImg, thirdparty/lmg/driverHa.
 */
final class DriverApi {
    private DriverApi() {}

    static void install(Router r, BackendServer server) {
        Store store = server.store();

        r.get("driver/driver/my", req -> Reply.ok(req.driver()));
        r.get("driver/users/getUser", req -> Reply.ok(req.driver()));

        // Balance: driver pay of the driver's settled waybills not yet withdrawn (status 7).
        r.post("driver/account/driverAccount", req -> {
            double sum = 0;
            for (JsonObject w : WaybillApi.mine(store, req)) {
                if (Json.num(w, "status", -1) == 7) sum += WaybillApi.driverPay(w);
            }
            return Reply.ok(Math.round(sum * 100) / 100.0);
        });

        r.get("driver/alct/accounts", req -> Reply.ok(store.list("alctAccounts")));
        r.get("driver/alct/getAccountByCode", req -> {
            JsonObject a = store.find("alctAccounts", "alctcode", req.param("code", req.param("alctcode")));
            return a == null ? Reply.fail("未找到该编码的账户") : Reply.ok(a);
        });

        // The driver's code for the location service: the identity number the driver certified with.
        r.get("driver/driver/getDriverCode", req -> {
            String code = Json.str(req.driver(), "identityno");
            return code == null || code.isEmpty() ? Reply.fail("司机未实名认证") : Reply.ok(code);
        });

        r.post("driver/account/alctConfirmInvoice", req -> {
            req.driver().addProperty("_invoiceConfirmedAt", Store.now());
            return Reply.ok("确认成功");
        });

        // Certificates that ran out or run out within 30 days; "" when all are fine.
        r.post("driver/users/expire", req -> {
            JsonObject d = req.driver();
            Map<String, String> certs = new LinkedHashMap<>();
            certs.put("身份证", "identityEffectiveenddate");
            certs.put("驾驶证", "drivinglicenseEffectiveenddate");
            certs.put("从业资格证", "qualificationCertificateEndTime");
            certs.put("道路运输经营许可证", "transportBusinessPermitExpireEnd");
            List<String> notes = new ArrayList<>();
            LocalDate today = LocalDate.now();
            for (Map.Entry<String, String> c : certs.entrySet()) {
                LocalDate end = date(Json.str(d, c.getValue()));
                if (end == null) continue;
                if (end.isBefore(today)) notes.add(c.getKey() + "已于" + end + "过期");
                else if (!end.isAfter(today.plusDays(30))) notes.add(c.getKey() + "将于" + end + "到期");
            }
            return Reply.ok(notes.isEmpty() ? "" : String.join("，", notes) + "，请及时更新证件信息。");
        });

        r.get("driver/users/getServicePhone", req -> {
            JsonObject s = store.object("servicePhone");
            JsonObject o = new JsonObject();
            o.add("phone", s.has("phone") ? s.get("phone") : new JsonArray());
            o.add("customer", s.has("customer") ? s.get("customer") : new JsonArray());
            return Reply.ok(o);
        });

        // Routes the driver runs most, counted from the driver's waybills.
        r.get("driver/ofterline/list", req -> {
            Map<String, JsonObject> lines = new LinkedHashMap<>();
            for (JsonObject w : WaybillApi.mine(store, req)) {
                String[] f = {"fromprovince", "fromcity", "fromarea", "toprovince", "tocity", "toarea"};
                StringBuilder key = new StringBuilder();
                for (String x : f) key.append(AuthApi.orEmpty(Json.str(w, x))).append('|');
                JsonObject line = lines.get(key.toString());
                if (line == null) {
                    line = new JsonObject();
                    line.addProperty("id", lines.size() + 1);
                    line.addProperty("mobile", Json.str(req.driver(), "mobile"));
                    for (String x : f) line.addProperty(x, Json.str(w, x));
                    line.addProperty("count", 0);
                    line.addProperty("createtime", Json.str(w, "createtime"));
                    lines.put(key.toString(), line);
                }
                line.addProperty("count", Json.num(line, "count", 0) + 1);
            }
            List<JsonObject> out = new ArrayList<>(lines.values());
            out.sort(Comparator.comparingLong((JsonObject o) -> Json.num(o, "count", 0)).reversed());
            return Reply.ok(toArray(out));
        });

        r.get("driver/party/check", req -> Reply.ok(PartyApi.member(store, req.driver())));

        // ---- messages ----
        r.get("driver/message/last", req -> {
            List<JsonObject> msgs = newestFirst(myMessages(store, req), "createtime");
            if (msgs.isEmpty()) return Reply.ok(null);
            JsonObject top = new JsonObject();
            top.addProperty("content", AuthApi.orEmpty(Json.str(msgs.get(0), "evecontent")));
            return Reply.ok(top);
        });
        r.get("driver/message/driver", req -> {
            String status = req.param("readstatus");
            List<JsonObject> msgs = new ArrayList<>();
            for (JsonObject m : myMessages(store, req)) {
                if (status == null || status.isEmpty() || Json.same(m, "readstatus", status)) msgs.add(m);
            }
            return Reply.ok(Json.page(newestFirst(msgs, "createtime"), req.intParam("current", 1), req.intParam("size", 10)));
        });
        r.post("driver/message/update", req -> {
            int status = req.intParam("readstatus", 1);
            int n = 0;
            for (String id : ids(req.param("id"))) {
                JsonObject m = ownMessage(store, req, id);
                if (m != null) {
                    m.addProperty("readstatus", status);
                    n++;
                }
            }
            return n == 0 ? Reply.fail("消息不存在") : Reply.ok("操作成功");
        });
        r.post("driver/message/delete", req -> {
            int n = 0;
            for (String id : ids(req.param("id"))) {
                JsonObject m = ownMessage(store, req, id);
                if (m != null) n += store.removeIf("messages", o -> o == m);
            }
            return n == 0 ? Reply.fail("消息不存在") : Reply.ok("删除成功");
        });

        // ---- pushes and operation activities ----
        r.get("driver/appPush/info", req -> {
            List<JsonObject> live = newestFirst(myPushes(store, req, true), "createDateTime");
            return Reply.ok(live.isEmpty() ? null : live.get(0));
        });
        r.get("driver/appPush/details", req -> {
            JsonObject p = store.byId("appPushes", req.param("id"));
            return p == null ? Reply.fail("推送不存在") : Reply.ok(p);
        });
        r.get("driver/appPush/page", req -> Reply.ok(Json.page(newestFirst(myPushes(store, req, false), "createDateTime"),
                req.intParam("current", 1), req.intParam("size", 10))));
        r.get("driver/activity/info", req -> {
            List<JsonObject> live = newestFirst(store.where("activities", a -> Json.num(a, "activityState", 0) == 1), "createDateTime");
            return Reply.ok(live.isEmpty() ? null : live.get(0));
        });

        // ---- cars (owner in "_driverId") ----
        r.get("driver/vehicle/mycars", req -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : myCars(store, req)) a.add(CarApi.shown(c));
            return Reply.ok(a);
        });
        r.get("driver/users/getCar", req -> {
            List<JsonObject> cars = myCars(store, req);
            return cars.isEmpty() ? Reply.fail("暂无车辆信息") : Reply.ok(CarApi.shown(cars.get(0)));
        });

        // ---- bank cards / accounts (cardtype 3 bank card, 1 Alipay) ----
        r.get("driver/bankcard/myCards", req -> Reply.ok(toArray(myCards(store, req))));
        r.get("driver/bankcard/allBank", req -> Reply.ok(store.list("banks")));
        r.post("driver/bankcard/addCard", req -> {
            String account = req.param("account");
            if (account == null || account.isBlank()) return Reply.fail("请输入银行卡号");
            for (JsonObject c : myCards(store, req)) {
                if (account.equals(Json.str(c, "account"))) return Reply.fail("该银行卡已添加");
            }
            JsonObject card = new JsonObject();
            for (Map.Entry<String, String> e : req.params().entrySet()) card.addProperty(e.getKey(), e.getValue());
            card.remove("id");
            card.addProperty("driverid", String.valueOf(req.driverId()));
            card.addProperty("cardtype", 3);
            card.addProperty("creattime", Store.now());
            card.addProperty("updatetime", Store.now());
            store.insert("bankCards", card);
            return Reply.ok("添加成功");
        });
        r.post("driver/bankcard/addAlipayAccount", req -> {
            String account = req.param("account");
            if (account == null || account.isBlank()) return Reply.fail("请输入支付宝账号");
            JsonObject card = new JsonObject();
            card.addProperty("driverid", String.valueOf(req.driverId()));
            card.addProperty("cardtype", 1);
            card.addProperty("name", req.param("name"));
            card.addProperty("account", account);
            card.addProperty("bank", "支付宝");
            card.addProperty("creattime", Store.now());
            card.addProperty("updatetime", Store.now());
            store.insert("bankCards", card);
            return Reply.ok("添加成功");
        });
        r.post("driver/bankcard/delCard", req -> {
            String id = req.param("id");
            int n = store.removeIf("bankCards", c -> Json.same(c, "id", id) && Json.same(c, "driverid", String.valueOf(req.driverId())));
            return n == 0 ? Reply.fail("银行卡不存在") : Reply.ok("删除成功");
        });

        // Avatar: the path an upload returned (sent as "userimg") becomes the driver's userimg.
        r.post("driver/driver/userImg", req -> {
            String path = req.param("userimg");
            if (path == null || path.isBlank()) return Reply.fail("图片路径为空");
            req.driver().addProperty("userimg", path);
            return Reply.ok(path);
        });

        // Heartbeat of the connection service: {lat, lon, mobile} kept in "heartbeats" with the time.
        r.post("thirdparty/lmg/driverHa", req -> {
            double lat, lon;
            try {
                lat = Double.parseDouble(req.param("lat", "").trim());
                lon = Double.parseDouble(req.param("lon", "").trim());
            } catch (NumberFormatException e) {
                return Reply.fail("位置信息错误");
            }
            JsonObject beat = new JsonObject();
            beat.addProperty("_driverId", req.driverId());
            beat.addProperty("mobile", req.param("mobile", Json.str(req.driver(), "mobile")));
            beat.addProperty("lat", lat);
            beat.addProperty("lon", lon);
            beat.addProperty("createtime", Store.now());
            store.insert("heartbeats", beat);
            return Reply.ok("success");
        });
    }

    static List<JsonObject> myMessages(Store store, Request req) {
        String mobile = Json.str(req.driver(), "mobile");
        return store.where("messages", m -> Json.same(m, "drivermobile", mobile));
    }

    private static JsonObject ownMessage(Store store, Request req, String id) {
        for (JsonObject m : myMessages(store, req)) if (Json.same(m, "id", id)) return m;
        return null;
    }

    /** Pushes for everyone (userId 0/absent) or for this driver; live = pushState 1 only. */
    static List<JsonObject> myPushes(Store store, Request req, boolean live) {
        long me = req.driverId();
        return store.where("appPushes", p -> {
            long uid = Json.num(p, "userId", 0);
            return (uid == 0 || uid == me) && (!live || Json.num(p, "pushState", 0) == 1);
        });
    }

    static List<JsonObject> myCars(Store store, Request req) {
        return store.where("cars", c -> Json.num(c, "_driverId", -1) == req.driverId());
    }

    static List<JsonObject> myCards(Store store, Request req) {
        return store.where("bankCards", c -> Json.same(c, "driverid", String.valueOf(req.driverId())));
    }

    static List<JsonObject> newestFirst(List<JsonObject> list, String field) {
        List<JsonObject> out = new ArrayList<>(list);
        out.sort(Comparator.comparing((JsonObject o) -> AuthApi.orEmpty(Json.str(o, field))).reversed());
        return out;
    }

    static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    /** "1,2", "[1, 2]" or "3" as ids. */
    static List<String> ids(String raw) {
        List<String> out = new ArrayList<>();
        if (raw == null) return out;
        for (String s : raw.split("[^0-9]+")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    static LocalDate date(String s) {
        if (s == null || s.length() < 10) return null;
        try {
            return LocalDate.parse(s.substring(0, 10).replace('/', '-').replace('.', '-'));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
