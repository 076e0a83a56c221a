// Stand-in for the backend of the library module's waybill jobs (com.jalnovan.library ApiService):
// accepting a waybill (face check, BestSign contracts, company info), pickup, unload, ALCT reports,
// ratings, the contract view and the waybill a withdrawal signs again for.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Waybills are LibraryApi's "libWaybills" (status in "stauts": 0 created, 3 accepted, 4 on the road,
 * 5 delivered; destinations in "cspsWaybillDestinationList", delivered ones with isDelivers "Y").
 * Face orders go to "libFaceOrders", face results to "libFaceSigns", contracts to "libAgreements",
 * ALCT reports to "libAlctResults", ratings to "libEvaluations". bestsign/… answer
 * {"success":bool,"msg":…} (the contract view {"success":bool,"message":url}).
 */
final class LibraryWaybillApi {
    private LibraryWaybillApi() {}

    static void install(Router r, BackendServer server) {
        Store store = server.store();

        // Has the driver (account) a face result of the asked state (statu)?
        LibraryApi.own(r, store, "bestsign/selectUDriverIsFaceTest/", (req, me) -> {
            String account = req.param("account");
            if (!Json.same(me, "phone", account)) return LibraryApi.sign(false, "账号不符");
            boolean found = store.first("libFaceSigns", f -> Json.same(f, "account", account)
                    && Json.same(f, "statu", req.param("statu", "1"))) != null;
            return LibraryApi.sign(found, found ? "已刷脸认证" : "未刷脸认证");
        });

        // Opens a face order for the driver's own name and identity number; msg holds its parameters as JSON text.
        LibraryApi.own(r, store, "bestsign/idcardFaceVerify", (req, me) -> {
            if (!Json.same(me, "phone", req.param("account")) || !Json.same(me, "name", req.param("name"))
                    || !String.valueOf(Json.str(me, "identityNo")).equalsIgnoreCase(req.param("identity", ""))) {
                return LibraryApi.sign(false, "身份信息不一致");
            }
            JsonObject order = new JsonObject();
            order.addProperty("orderNo", "LF" + store.randomHex(6));
            order.addProperty("webankUserId", Json.str(me, "id"));
            order.addProperty("randomStr", store.randomHex(16));
            order.addProperty("faceAuthSign", store.randomHex(20));
            JsonObject kept = order.deepCopy();
            kept.addProperty("account", Json.str(me, "phone"));
            store.insert("libFaceOrders", kept);
            return LibraryApi.sign(true, Json.GSON.toJson(order));
        });

        // The outcome of a face order (statu 1 passed, 0 not; fromStatus 1 when saved after a failure).
        LibraryApi.own(r, store, "bestsign/addDriverSignInfo", (req, me) -> {
            String account = Json.str(me, "phone");
            if (!account.equals(req.param("account"))) return LibraryApi.sign(false, "账号不符");
            JsonObject order = store.first("libFaceOrders", o -> Json.same(o, "orderNo", req.param("orderNo")) && Json.same(o, "account", account));
            if (order == null) return LibraryApi.sign(false, "刷脸订单不存在");
            JsonObject s = new JsonObject();
            for (String k : new String[]{"account", "name", "identity", "fromStatus", "statu", "orderNo"}) s.addProperty(k, req.param(k));
            s.addProperty("createDate", Store.now());
            store.insert("libFaceSigns", s);
            return LibraryApi.sign(true, "保存成功");
        });

        LibraryApi.own(r, store, "app/acceptWaybill", (req, me) -> {
            JsonObject w = mine(store, me, req.param("waybillId"));
            if (w == null) return LibraryApi.fail("运单不存在");
            if (!"0".equals(Json.str(w, "stauts"))) return LibraryApi.fail("运单状态已改变，不能接单");
            String card = req.param("chooseBankCardId");
            if (card != null && LibraryApi.mine(store, "libCards", me, card) == null) return LibraryApi.fail("银行卡不存在");
            w.addProperty("stauts", "3");
            w.addProperty("chooseBankCardId", card);
            w.addProperty("acceptDate", Store.now());
            return LibraryApi.ok("接单成功", null);
        });

        LibraryApi.own(r, store, "app/getCompanyInfoById", (req, me) -> {
            JsonObject c = store.find("libCompanies", "id", req.param("id"));
            return c == null ? LibraryApi.fail("企业信息不存在") : LibraryApi.ok("success", c);
        });

        // The driver's own waybill (CspsWaybill, with its car and destinations); withdrawing to a card
        // other than the contract's reads it to sign the contract again.
        LibraryApi.own(r, store, "app/getWaybillInfoById", (req, me) -> {
            JsonObject w = mine(store, me, req.param("id"));
            return w == null ? LibraryApi.fail("运单不存在") : LibraryApi.ok("success", w);
        });

        // Contracts: the driver's (userType 1 own card, 3 another's) and the company's (userType 2).
        LibraryApi.own(r, store, "bestsign/autoSignAgre", (req, me) -> {
            JsonObject w = mine(store, me, req.param("rowid"));
            if (w == null) return LibraryApi.fail("运单不存在");
            if (!Json.same(me, "phone", req.param("account"))) return LibraryApi.fail("账号不符");
            return signed(store, req, req.param("account"));
        });
        LibraryApi.own(r, store, "bestsign/autoSignAgreToCompanmy", (req, me) -> {
            JsonObject w = mine(store, me, req.param("rowid"));
            if (w == null) return LibraryApi.fail("运单不存在");
            JsonObject c = store.find("libCompanies", "id", Json.str(w, "tripartiteCompanyId"));
            if (c == null || !Json.same(c, "name", req.param("corporateName"))) return LibraryApi.fail("企业信息不一致");
            return signed(store, req, LibraryApi.blank(req.param("account")) ? Json.str(c, "name") : req.param("account"));
        });

        // The driver's contract of a waybill: its page, made once from the signed terms.
        LibraryApi.own(r, store, "bestsign/checkAgreByRowid", (req, me) -> {
            JsonObject a = store.first("libAgreements", o -> Json.same(o, "rowid", req.param("rowid")) && Json.same(o, "account", req.param("account"))
                    && Json.same(o, "account", Json.str(me, "phone")));
            JsonObject o = new JsonObject();
            o.addProperty("success", a != null);
            if (a == null) {
                o.addProperty("message", "合同不存在");
                return Reply.json(200, o);
            }
            if (Json.str(a, "_file") == null) {
                StringBuilder html = new StringBuilder("<html><body><h3>运输合同 ").append(Json.str(a, "contractId")).append("</h3>");
                JsonObject terms = a.getAsJsonObject("terms");
                if (terms != null) {
                    for (Map.Entry<String, JsonElement> e : terms.entrySet()) {
                        html.append("<p>").append(e.getKey()).append(": ").append(e.getValue().getAsString().replace("<", "&lt;")).append("</p>");
                    }
                }
                html.append("</body></html>");
                a.addProperty("_file", store.putFile("contract.html", "text/html", html.toString().getBytes(StandardCharsets.UTF_8)));
            }
            o.addProperty("message", server.url() + Json.str(a, "_file"));
            return Reply.json(200, o);
        });

        // Pickup: an accepted waybill with its pickup photo goes on the road.
        LibraryApi.own(r, store, "app/beginWaybill", (req, me) -> {
            JsonObject w = mine(store, me, req.param("waybillId"));
            if (w == null) return LibraryApi.fail("运单不存在");
            if (!"3".equals(Json.str(w, "stauts"))) return LibraryApi.fail("运单状态已改变，不能配送");
            if (store.file(req.param("pickImg")) == null) return LibraryApi.fail("请上传提货照片");
            w.addProperty("stauts", "4");
            w.addProperty("pickImg", req.param("pickImg"));
            w.addProperty("pickDate", Store.now());
            return LibraryApi.ok("配送成功", null);
        });

        // Unload at one destination; when all are delivered the waybill is delivered. Answers the waybill.
        LibraryApi.own(r, store, "app/endWaybill", (req, me) -> {
            String id = req.param("destinationId");
            JsonObject w = store.first("libWaybills", o -> Json.same(o, "driverId", Json.str(me, "id")) && destination(o, id) != null);
            if (w == null) return LibraryApi.fail("卸货地址不存在");
            if (!"4".equals(Json.str(w, "stauts"))) return LibraryApi.fail("运单状态已改变，不能送达");
            JsonObject d = destination(w, id);
            if ("Y".equals(Json.str(d, "isDelivers"))) return LibraryApi.fail("该地址已送达");
            if (store.file(req.param("unloadImg")) == null) return LibraryApi.fail("请上传卸货照片");
            if (store.file(req.param("receiptImg")) == null) return LibraryApi.fail("请上传回单照片");
            d.addProperty("isDelivers", "Y");
            d.addProperty("deliversTime", Store.now());
            d.addProperty("unloadImg", req.param("unloadImg"));
            d.addProperty("receiptImg", req.param("receiptImg"));
            d.addProperty("isEntrust", req.param("isEntrust"));
            boolean all = true;
            for (JsonElement e : w.getAsJsonArray("cspsWaybillDestinationList")) {
                all &= "Y".equals(Json.str(e.getAsJsonObject(), "isDelivers"));
            }
            if (all) w.addProperty("stauts", "5");
            return LibraryApi.ok("送达成功", w);
        });

        // What the ALCT platform answered to a report of the app (type 3/4 pickup, 7/8 pod, 11-14 images).
        LibraryApi.own(r, store, "app/alctResult", (req, me) -> {
            if (mine(store, me, req.param("waybillId")) == null) return LibraryApi.fail("运单不存在");
            JsonObject o = new JsonObject();
            for (String k : new String[]{"waybillId", "type", "isSuccess", "result"}) o.addProperty(k, req.param(k));
            o.addProperty("createDate", Store.now());
            store.insert("libAlctResults", o);
            return LibraryApi.ok("success", null);
        });

        // One rating per waybill: stars 1..5 for the platform and the shipper.
        LibraryApi.own(r, store, "app/cspswaybill/evaluate", (req, me) -> {
            JsonObject w = mine(store, me, req.param("waybillId"));
            if (w == null || !Json.same(me, "id", req.param("driverId"))) return LibraryApi.fail("运单不存在");
            if (store.find("libEvaluations", "waybillId", req.param("waybillId")) != null) return LibraryApi.fail("该运单已评价");
            int platform = req.intParam("platformStar", 0), consignor = req.intParam("consignorStar", 0);
            if (platform < 1 || platform > 5 || consignor < 1 || consignor > 5) return LibraryApi.fail("评分无效");
            JsonObject e = new JsonObject();
            e.addProperty("waybillId", req.param("waybillId"));
            e.addProperty("driverId", Json.str(me, "id"));
            e.addProperty("platformStar", platform);
            e.addProperty("consignorStar", consignor);
            e.addProperty("createDate", Store.now());
            store.insert("libEvaluations", e);
            return LibraryApi.ok("评价成功", null);
        });
    }

    /** A contract with the sent terms; signing a waybill again for the same account replaces it. */
    private static Reply signed(Store store, Request req, String account) {
        String rowid = req.param("rowid");
        store.removeIf("libAgreements", o -> Json.same(o, "rowid", rowid) && Json.same(o, "account", account));
        JsonObject a = new JsonObject();
        a.addProperty("account", account);
        a.addProperty("rowid", rowid);
        a.addProperty("contractId", "LC" + store.randomHex(6));
        a.addProperty("signTime", Store.now());
        a.addProperty("userType", req.param("userType"));
        a.addProperty("bank_user_name", req.param("bank_user_name"));
        a.addProperty("bank_user_account", req.param("bank_user_account"));
        JsonObject terms = new JsonObject();
        JsonElement body = req.json();
        if (body != null && body.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) terms.add(e.getKey(), e.getValue());
        }
        a.add("terms", terms);
        store.insert("libAgreements", a);
        JsonObject o = LibraryApi.envelope(200, "签约成功", null);
        o.addProperty("success", true);
        return Reply.json(200, o);
    }

    static JsonObject mine(Store store, JsonObject me, String waybillId) {
        return store.first("libWaybills", w -> Json.same(w, "id", waybillId) && Json.same(w, "driverId", Json.str(me, "id")));
    }

    static JsonObject destination(JsonObject w, String id) {
        JsonArray list = w.getAsJsonArray("cspsWaybillDestinationList");
        if (list == null || id == null) return null;
        for (JsonElement e : list) {
            if (e.isJsonObject() && Json.same(e.getAsJsonObject(), "id", id)) return e.getAsJsonObject();
        }
        return null;
    }
}
