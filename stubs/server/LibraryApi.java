// Stand-in for the backend of the library module com.jalnovan.library (its own ApiService): app/…, bestsign/….
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The library reads {"code":200,"msg":…,"data":…} (HTTP 200), code 401 for a dead token (header
 * "token", the store's access token of the host's login) and any other code with a msg shown as is.
 * Its data are kept in library-shaped collections: "libDrivers" (CpmttDriverInfo, "_driverId" = the
 * store driver it belongs to), "libCars" / "libCards" ("_userId"), "libWaybills" (CspsWaybill, status
 * in "stauts", driver in "driverId"), "libWithdrawals", "libComplaints", "libAgreements",
 * "libCarTypes", "libCompanies". Lists answer {"list":[…],"total":n,"pageNum":p,"pageSize":s}.
 */
final class LibraryApi {
    private LibraryApi() {}

    /** Waybill states (CspsWaybill.stauts) of each list type the waybill tabs ask for. */
    static final Set<String> UNDONE = Set.of("0", "2", "3", "4", "5", "6", "7");

    interface Handler {
        Reply handle(Request req, JsonObject me) throws Exception;
    }

    static void install(Router r, BackendServer server) {
        Store store = server.store();

        // The host's sign-in for the library: form fields mobile and pwd; data {token, userInfo}.
        r.open("POST", "app/login", req -> {
            JsonObject d = store.driverByMobile(req.param("mobile"));
            String own = Json.str(d, "_password");
            if (d == null || own == null || !own.equals(req.param("pwd"))) return fail("用户名或密码错误");
            JsonObject me = store.find("libDrivers", "_driverId", Json.num(d, "id", 0));
            if (me == null) return fail("该账号未开通");
            JsonObject data = new JsonObject();
            data.addProperty("token", Json.str(store.issueTokens(Json.num(d, "id", 0)), "access_token"));
            data.add("userInfo", info(store, me));
            return ok("登录成功", data);
        });

        own(r, store, "app/getDriverInfoById", (req, me) -> ok("success", info(store, me)));

        own(r, store, "app/saveDriverInfo", (req, me) -> {
            JsonObject in = obj(req, "driverInfo");
            if (in == null) return fail("司机信息为空");
            for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                if (!e.getKey().equals("id") && !e.getKey().startsWith("cpmtt") && !e.getKey().equals("alct")
                        && !e.getKey().equals("walletPassword")) me.add(e.getKey(), e.getValue());
            }
            return ok("保存成功", info(store, me));
        });

        // Cars: with an id the car is updated, without one it is added.
        own(r, store, "app/saveDriverCarInfo", (req, me) -> {
            JsonObject in = obj(req, "carInfo");
            if (in == null || blank(Json.str(in, "plateNo"))) return fail("车牌号不能为空");
            String id = Json.str(in, "id");
            JsonObject car = blank(id) ? null : mine(store, "libCars", me, id);
            if (!blank(id) && car == null) return fail("车辆不存在");
            for (JsonObject c : store.where("libCars", c -> Json.same(c, "plateNo", Json.str(in, "plateNo")))) {
                if (c != car) return fail("该车牌号已添加");
            }
            if (car == null) {
                car = new JsonObject();
                car.addProperty("id", String.valueOf(store.nextId("libCars")));
                car.addProperty("_userId", Json.str(me, "id"));
                store.insert("libCars", car);
            }
            for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                if (!e.getKey().equals("id") && !e.getKey().equals("user")) car.add(e.getKey(), e.getValue());
            }
            return ok("保存成功", car);
        });
        own(r, store, "app/deleteDriverCarInfo", (req, me) -> {
            String id = req.param("carId");
            int n = store.removeIf("libCars", c -> Json.same(c, "id", id) && Json.same(c, "_userId", Json.str(me, "id")));
            return n == 0 ? fail("车辆不存在") : ok("删除成功", null);
        });

        // Bank cards.
        own(r, store, "app/saveDriverBandCardInfo", (req, me) -> {
            JsonObject in = obj(req, "bankCardInfo");
            if (in == null || blank(Json.str(in, "cardNo"))) return fail("银行卡号不能为空");
            for (JsonObject c : cards(store, me)) {
                if (Json.same(c, "cardNo", Json.str(in, "cardNo")) && !Json.same(c, "id", Json.str(in, "id"))) return fail("该银行卡已添加");
            }
            String id = Json.str(in, "id");
            JsonObject card = blank(id) ? null : mine(store, "libCards", me, id);
            if (card == null) {
                card = new JsonObject();
                card.addProperty("id", String.valueOf(store.nextId("libCards")));
                card.addProperty("_userId", Json.str(me, "id"));
                store.insert("libCards", card);
            }
            for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                if (!e.getKey().equals("id") && !e.getKey().equals("user")) card.add(e.getKey(), e.getValue());
            }
            return ok("保存成功", card);
        });
        own(r, store, "app/deleteDriverBandCardInfo", (req, me) -> {
            String id = req.param("bandCardId");
            int n = store.removeIf("libCards", c -> Json.same(c, "id", id) && Json.same(c, "_userId", Json.str(me, "id")));
            return n == 0 ? fail("银行卡不存在") : ok("删除成功", null);
        });

        // Pictures come as base64 ("+" sent as "-") under a folder path; the answer names the stored
        // file relative to the service address, which the app puts in front.
        own(r, store, "app/uploadImg", (req, me) -> {
            String b64 = req.param("base64");
            if (blank(b64)) return fail("图片为空");
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(b64.replaceFirst("^data:[^,]*,", "").replace('-', '+'));
            } catch (IllegalArgumentException e) {
                return fail("图片格式错误");
            }
            String path = store.putFile("img.jpg", "image/jpeg", bytes);
            JsonObject o = new JsonObject();
            o.addProperty("requestPath", path);
            return ok("上传成功", o);
        });

        own(r, store, "app/consignor/cspsWaybill/carTypes", (req, me) -> ok("success", list(store.all("libCarTypes"), 1, 1000)));

        // ---- waybills ----
        own(r, store, "app/getWaybillCount", (req, me) -> {
            JsonObject o = new JsonObject();
            o.addProperty("undoneCount", byType(store, me, "undone").size());
            o.addProperty("doneCount", byType(store, me, "done").size());
            o.addProperty("cancelCount", byType(store, me, "cancel").size());
            return ok("success", o);
        });
        own(r, store, "app/getWaybillListByType", (req, me) ->
                ok("success", list(byType(store, me, req.param("type", "")), req.intParam("pageNum", 1), req.intParam("pageSize", 10))));

        // ---- wallet ----
        own(r, store, "app/withdraw/getUnApplicationList", (req, me) -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject w : byType(store, me, "done")) {
                if ("1".equals(Json.str(w, "withdrawStatus"))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("waybillId", Json.str(w, "id"));
                o.addProperty("acceptDate", Json.str(w, "acceptDate"));
                o.addProperty("customerName", Json.str(w, "customerName"));
                o.addProperty("fromProvince", Json.str(w, "fromProvince"));
                o.addProperty("fromCity", Json.str(w, "fromCity"));
                o.addProperty("fromArea", Json.str(w, "fromArea"));
                o.addProperty("money", Json.str(w, "driverIncomeFinal"));
                out.add(o);
            }
            return ok("success", list(out, req.intParam("pageNum", 1), req.intParam("pageSize", 10)));
        });
        own(r, store, "app/withdraw/getApplicationList", (req, me) ->
                ok("success", list(DriverApi.newestFirst(store.where("libWithdrawals", o -> Json.same(o, "_userId", Json.str(me, "id"))), "applyDate"),
                        req.intParam("pageNum", 1), req.intParam("pageSize", 10))));
        own(r, store, "app/withdraw/apply", (req, me) -> {
            JsonObject w = store.find("libWaybills", "id", req.param("waybillId"));
            if (w == null || !Json.same(w, "driverId", Json.str(me, "id")) || !"8".equals(Json.str(w, "stauts"))) return fail("运单不可提现");
            if ("1".equals(Json.str(w, "withdrawStatus"))) return fail("该运单已申请提现");
            JsonObject card = mine(store, "libCards", me, req.param("bankCardId"));
            if (card == null) return fail("银行卡不存在");
            String pwd = Json.str(me, "walletPassword");
            if (blank(pwd)) return fail("请先设置钱包密码");
            if (!pwd.equals(req.param("walletPassword"))) return fail("钱包密码错误");
            w.addProperty("withdrawStatus", "1");
            JsonObject a = new JsonObject();
            a.addProperty("_userId", Json.str(me, "id"));
            a.addProperty("waybillId", Json.str(w, "id"));
            a.addProperty("status", "1");
            a.addProperty("bankName", Json.str(card, "bankName"));
            a.addProperty("cardNo", Json.str(card, "cardNo"));
            a.addProperty("applyDate", Store.now());
            a.addProperty("money", Json.str(w, "driverIncomeFinal"));
            store.insert("libWithdrawals", a);
            return ok("申请成功", null);
        });

        installSign(r, store);

        // ---- passwords: the login password is the host's own, the wallet password the library's ----
        own(r, store, "app/saveLoginPwd/", (req, me) -> {
            JsonObject d = store.driver(Json.num(me, "_driverId", -1));
            if (!Json.same(d, "_password", req.param("oldPassWord"))) return fail("原密码错误");
            if (blank(req.param("newPassWord"))) return fail("新密码不能为空");
            d.addProperty("_password", req.param("newPassWord"));
            return ok("修改成功", null);
        });
        own(r, store, "app/saveWalletPwd/", (req, me) -> {
            String old = Json.str(me, "walletPassword");
            if (!blank(old) && !old.equals(req.param("oldPassWord"))) return fail("原密码错误");
            if (blank(req.param("newPassWord"))) return fail("新密码不能为空");
            me.addProperty("walletPassword", req.param("newPassWord"));
            return ok("修改成功", null);
        });
    }

    /**
     * bestsign/… answer in their own shape: {"success":bool,"msg":text}, where a found agreement
     * is the msg as JSON text (BestSignAgreementEntity).
     */
    static void installSign(Router r, Store store) {
        own(r, store, "bestsign/selectAgreInfoByRowid", (req, me) -> {
            JsonObject a = store.first("libAgreements", o -> Json.same(o, "rowid", req.param("rowid")) && Json.same(o, "account", Json.str(me, "phone")));
            return a == null ? sign(false, "合同信息为空！") : sign(true, Json.GSON.toJson(Json.tree(a)));
        });
    }

    static Reply sign(boolean success, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("msg", msg);
        return Reply.json(200, o);
    }

    // ---- helpers -----------------------------------------------------------------------------

    /**
     * A route of the signed-in library driver: a live "token" header, and a userId (when sent)
     * that is the token's own driver.
     */
    static void own(Router r, Store store, String path, Handler h) {
        r.open("POST", path, req -> {
            long id = store.driverForToken(req.header("token"));
            JsonObject me = id < 0 ? null : store.find("libDrivers", "_driverId", id);
            if (me == null) return Reply.json(200, envelope(401, "token过期，请重新登陆", null));
            String userId = req.param("userId");
            if (!blank(userId) && !userId.equals(Json.str(me, "id"))) return fail("无权操作该用户数据");
            return h.handle(req, me);
        });
    }

    /** The driver's CpmttDriverInfo with its cards and cars. */
    static JsonObject info(Store store, JsonObject me) {
        JsonObject o = me.deepCopy();
        JsonArray cars = new JsonArray();
        for (JsonObject c : store.where("libCars", c -> Json.same(c, "_userId", Json.str(me, "id")))) cars.add(c);
        JsonArray cards = new JsonArray();
        for (JsonObject c : cards(store, me)) cards.add(c);
        o.add("cpmttDriverCarList", cars);
        o.add("cpmttDriverBankCardList", cards);
        double wallet = 0;
        for (JsonObject w : byType(store, me, "done")) {
            if (!"1".equals(Json.str(w, "withdrawStatus"))) wallet += Json.dbl(w, "driverIncomeFinal", 0);
        }
        o.addProperty("walletCount", String.format("%.2f", wallet));
        return o;
    }

    static List<JsonObject> cards(Store store, JsonObject me) {
        return store.where("libCards", c -> Json.same(c, "_userId", Json.str(me, "id")));
    }

    static JsonObject mine(Store store, String coll, JsonObject me, String id) {
        return store.first(coll, c -> Json.same(c, "id", id) && Json.same(c, "_userId", Json.str(me, "id")));
    }

    /** The driver's waybills of a list type: undone (grabbed … received), done (8), cancel (1). */
    static List<JsonObject> byType(Store store, JsonObject me, String type) {
        return DriverApi.newestFirst(store.where("libWaybills", w -> {
            if (!Json.same(w, "driverId", Json.str(me, "id"))) return false;
            String s = Json.str(w, "stauts");
            switch (type) {
                case "undone": return UNDONE.contains(s);
                case "done": return "8".equals(s);
                case "cancel": return "1".equals(s);
                default: return false;
            }
        }), "createDate");
    }

    static JsonObject list(List<JsonObject> all, int pageNum, int pageSize) {
        JsonObject page = Json.page(all, pageNum, pageSize);
        JsonObject o = new JsonObject();
        o.add("list", page.get("records"));
        o.addProperty("total", all.size());
        o.addProperty("pageNum", Json.num(page, "current", 1));
        o.addProperty("pageSize", Json.num(page, "size", 10));
        return o;
    }

    /** A nested object of the JSON body, sent as an object or as JSON text. */
    static JsonObject obj(Request req, String name) {
        JsonElement body = req.json();
        if (body == null || !body.isJsonObject()) return null;
        JsonElement e = body.getAsJsonObject().get(name);
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) return e.getAsJsonObject();
        try {
            JsonElement p = Json.parse(e.getAsString());
            return p.isJsonObject() ? p.getAsJsonObject() : null;
        } catch (RuntimeException ex) {
            return null;
        }
    }

    static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    static JsonObject envelope(int code, String msg, Object data) {
        JsonObject o = Json.envelope(code, msg, data);
        return o;
    }

    static Reply ok(String msg, Object data) {
        return Reply.json(200, envelope(200, msg, data));
    }

    static Reply fail(String msg) {
        return Reply.json(200, envelope(500, msg, null));
    }
}
