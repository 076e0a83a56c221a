// Stand-in for the app's backend (AppApiService): account settings, help documents, complaints.
package server;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * driver/users/validCode (a four-digit code for the signed-in driver's mobile, kept in "validCodes"),
 * driver/users/updateUserPwd, driver/users/updatePursePwd (code + password), driver/helperdoc/list,
 * driver/sugg/{list,add,update}, driver/covid/{health,nucleic}. The code is also checked by driver/users/lock (AuthApi).
 */
final class SettingsApi {
    private SettingsApi() {}

    static void install(Router r, BackendServer server) {
        Store store = server.store();

        // The app sends no values: the code goes to the mobile of the driver the token names.
        r.get("driver/users/validCode", req -> {
            String mobile = Json.str(req.driver(), "mobile");
            if (!AuthApi.validMobile(mobile)) return Reply.fail("手机号码有误");
            String code = String.format("%04d", new java.security.SecureRandom().nextInt(10_000));
            long ttl = store.settingLong("smsTtlSeconds", 300);
            store.removeIf("validCodes", c -> Json.same(c, "mobile", mobile));
            JsonObject c = new JsonObject();
            c.addProperty("mobile", mobile);
            c.addProperty("code", code);
            c.addProperty("expires", System.currentTimeMillis() + ttl * 1000);
            store.insert("validCodes", c);
            System.out.println("Valid code for " + mobile + ": " + code);
            return Reply.ok("验证码已发送");
        });

        r.post("driver/users/updateUserPwd", req -> setPassword(store, req, "_password"));
        r.post("driver/users/updatePursePwd", req -> setPassword(store, req, "_pursePassword"));

        // Released documents, optionally of one docType, newest first.
        r.get("driver/helperdoc/list", req -> {
            String type = req.param("docType");
            List<JsonObject> docs = store.where("helperDocs", d -> Json.num(d, "isrelease", 0) == 1
                    && (type == null || type.isEmpty() || Json.same(d, "doctype", type)));
            return Reply.ok(Json.page(DriverApi.newestFirst(docs, "createtime"),
                    req.intParam("current", 1), req.intParam("size", 10)));
        });

        r.post("driver/covid/health", req -> covidUpload(store, req, "health"));
        r.post("driver/covid/nucleic", req -> covidUpload(store, req, "nucleic"));

        // Complaints and suggestions of the signed-in driver ("_driverId").
        r.get("driver/sugg/list", req -> Reply.ok(Json.page(DriverApi.newestFirst(mine(store, req), "creattime"),
                req.intParam("current", 1), req.intParam("size", 10))));
        r.post("driver/sugg/add", req -> {
            String content = req.param("questioncontent");
            if (content == null || content.isBlank()) return Reply.fail("请填写反馈内容");
            JsonObject s = new JsonObject();
            s.addProperty("_driverId", req.driverId());
            s.addProperty("mobile", req.param("mobile", Json.str(req.driver(), "mobile")));
            s.addProperty("questiontype", req.param("questiontype", ""));
            s.addProperty("questioncontent", content);
            s.addProperty("imgurl", req.param("imgurl", ""));
            s.addProperty("creattime", Store.now());
            s.addProperty("statu", 2);
            s.addProperty("followUp", 0);
            store.insert("suggs", s);
            return Reply.ok("提交成功");
        });
        // statu 1 handled, 2 not yet. Follow-up of a handled item: 1 satisfied, 2 not satisfied.
        r.post("driver/sugg/update", req -> {
            String id = req.param("id");
            int followUp = req.intParam("followUp", 0);
            if (followUp != 1 && followUp != 2) return Reply.fail("参数错误");
            for (JsonObject s : mine(store, req)) {
                if (!Json.same(s, "id", id)) continue;
                if (Json.num(s, "statu", 0) != 1) return Reply.fail("该反馈尚未处理");
                s.addProperty("followUp", followUp);
                return Reply.ok("提交成功");
            }
            return Reply.fail("反馈不存在");
        });
    }

    /**
     * driver/covid/health and driver/covid/nucleic: the uploaded picture is kept, and a record
     * (driver, kind, waybill, file) goes to "covidUploads"; the answer names the waybill when the
     * given waybillId is one of the driver's.
     */
    private static Reply covidUpload(Store store, Request req, String kind) {
        Request.Part part = req.file();
        if (part == null || part.bytes().length == 0) return Reply.fail("请上传图片");
        String path = store.putFile(part.filename(), part.contentType(), part.bytes());
        String wid = req.param("waybillId");
        JsonObject w = wid == null ? null : store.first("waybills", x -> WaybillApi.isMine(x, req)
                && (Json.same(x, "waybillid", wid) || Json.same(x, "id", wid)));
        JsonObject rec = new JsonObject();
        rec.addProperty("_driverId", req.driverId());
        rec.addProperty("kind", kind);
        rec.addProperty("waybillId", w == null ? null : Json.str(w, "waybillid"));
        rec.addProperty("filepath", path);
        rec.addProperty("createtime", Store.now());
        store.insert("covidUploads", rec);
        JsonObject o = new JsonObject();
        o.addProperty("waybillId", w == null ? 0 : Json.num(w, "id", 0));
        o.addProperty("waybillNum", w == null ? "" : Json.str(w, "waybillid"));
        o.addProperty("username", Json.str(req.driver(), "drivername"));
        o.addProperty("userIdNumber", Json.str(req.driver(), "identityno"));
        o.addProperty("lastDateTime", Store.now());
        o.addProperty("filepath", path);
        return Reply.ok(o);
    }

    /** True when code is the driver's current, unexpired valid code; it is used up. */
    static boolean checkCode(Store store, Request req, String code) {
        String mobile = Json.str(req.driver(), "mobile");
        int n = store.removeIf("validCodes", c -> Json.same(c, "mobile", mobile) && code != null
                && Json.same(c, "code", code.trim()) && Json.num(c, "expires", 0) > System.currentTimeMillis());
        return n > 0;
    }

    private static Reply setPassword(Store store, Request req, String field) {
        String password = req.param("password");
        if (password == null || password.trim().length() < 6) return Reply.fail("密码长度不能小于6位");
        if (!checkCode(store, req, req.param("code"))) return Reply.fail("验证码错误或已过期");
        req.driver().addProperty(field, password.trim());
        return Reply.ok("修改成功");
    }

    private static List<JsonObject> mine(Store store, Request req) {
        return store.where("suggs", s -> Json.num(s, "_driverId", -1) == req.driverId());
    }
}
