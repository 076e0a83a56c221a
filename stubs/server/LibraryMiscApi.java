// Stand-in for the backend of the library module com.jalnovan.library: complaints (app/complain/…),
// the signed agreements (bestsign/selectAllArgeByAccount; their pages come from LibraryWaybillApi's bestsign/checkAgreByRowid) and the news feed (news/getNewsInfo/, news/page/{id}).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Complaints live in "libComplaints" (SuggestionEntity, "driverId" = the library driver's id),
 * agreements in "libAgreements" (BestSignAgreementEntity, "account" = the driver's mobile),
 * news in "libNews" (NewsEntity with its "category").
 */
final class LibraryMiscApi {
    private LibraryMiscApi() {}

    static void install(Router r, BackendServer server) {
        Store store = server.store();

        // The driver's complaints, newest first: body {id, pageNum, pageSize}.
        LibraryApi.own(r, store, "app/complain/list", (req, me) -> {
            String id = req.param("id");
            if (!LibraryApi.blank(id) && !id.equals(Json.str(me, "id"))) return LibraryApi.fail("无权操作该用户数据");
            List<JsonObject> mine = DriverApi.newestFirst(store.where("libComplaints", c -> Json.same(c, "driverId", Json.str(me, "id"))), "createTime");
            return LibraryApi.ok("success", LibraryApi.list(mine, req.intParam("pageNum", 1), req.intParam("pageSize", 10)));
        });

        // A new complaint: body is the SuggestionEntity (driverId, phone, type 1..4, content, questionImg).
        LibraryApi.own(r, store, "app/complain/add", (req, me) -> {
            String driverId = req.param("driverId");
            if (!LibraryApi.blank(driverId) && !driverId.equals(Json.str(me, "id"))) return LibraryApi.fail("无权操作该用户数据");
            if (LibraryApi.blank(req.param("phone"))) return LibraryApi.fail("联系方式不能为空");
            if (LibraryApi.blank(req.param("content"))) return LibraryApi.fail("反馈内容不能为空");
            String type = req.param("type", "");
            if (!type.matches("[1-4]")) return LibraryApi.fail("反馈类型错误");
            JsonObject c = new JsonObject();
            c.addProperty("id", String.valueOf(store.nextId("libComplaints")));
            c.addProperty("driverId", Json.str(me, "id"));
            c.addProperty("phone", req.param("phone"));
            c.addProperty("type", type);
            c.addProperty("content", req.param("content"));
            c.addProperty("questionImg", req.param("questionImg", ""));
            c.addProperty("createTime", Store.now());
            c.addProperty("reply", "");
            store.insert("libComplaints", c);
            return LibraryApi.ok("保存成功", c);
        });

        // The account's signed agreements: body {account, pageSize, pageCurrent}; entity is the page as JSON text.
        LibraryApi.own(r, store, "bestsign/selectAllArgeByAccount", (req, me) -> {
            String account = req.param("account");
            if (LibraryApi.blank(account)) return LibraryApi.sign(false, "账号为空");
            if (!account.equals(Json.str(me, "phone"))) return LibraryApi.sign(false, "无权查看该账号合同");
            List<JsonObject> all = DriverApi.newestFirst(store.where("libAgreements", a -> Json.same(a, "account", account)), "signTime");
            JsonArray page = Json.page(all, req.intParam("pageCurrent", 1), req.intParam("pageSize", 10)).getAsJsonArray("records");
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            o.addProperty("msg", "success");
            o.addProperty("entity", Json.GSON.toJson(Json.tree(page)));
            return Reply.json(200, o);
        });

        // The agreement of one waybill as a page to preview: body {account, rowid}; {"success":true,"message":url}.

        // News of a category (form fields category, pageCurrent, pageSize): {"success":true,"result":[…]}.
        r.open("POST", "news/getNewsInfo/", req -> {
            String category = req.param("category");
            JsonObject o = new JsonObject();
            if (LibraryApi.blank(category)) {
                o.addProperty("success", false);
                o.addProperty("msg", "分类为空");
                return Reply.json(200, o);
            }
            List<JsonObject> all = DriverApi.newestFirst(store.where("libNews", n -> Json.same(n, "category", category)), "publishTime");
            JsonArray page = Json.page(all, req.intParam("pageCurrent", 1), req.intParam("pageSize", 15)).getAsJsonArray("records");
            JsonArray result = new JsonArray();
            for (int i = 0; i < page.size(); i++) {
                JsonObject n = page.get(i).getAsJsonObject().deepCopy();
                n.addProperty("url", server.url() + "news/page/" + Json.str(n, "id"));
                result.add(n);
            }
            o.addProperty("success", true);
            o.add("result", Json.tree(result));
            return Reply.json(200, o);
        });
        // The article page a news item's url names.
        r.open("GET", "news/page/{id}", req -> {
            JsonObject n = store.find("libNews", "id", req.param("id"));
            if (n == null) return Reply.error(404, "新闻不存在", null);
            String page = "<html><body><h3>" + Json.str(n, "title") + "</h3><p>" + Json.str(n, "source") + " " + Json.str(n, "publishTime") + "</p></body></html>";
            return Reply.bytes("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        });
    }
}
