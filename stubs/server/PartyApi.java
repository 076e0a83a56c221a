// Stand-in for the app's backend (AppApiService): the cloud party branch (members, forum, activities,
// company news, party messages, feedback, score account, score shop, ranking).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * driver/party/{count,reg,topicList,topicUser,topicGet,topicAdd,topicDel,topicLike,repliesList,
 * repliesAdd,repliesDel,messageList,messageGet,messageDel,pacesetter}, driver/partysugg (page, add,
 * get, delete), driver/app/tpartyactivities/{getTPartyCompanyPage,getCompany/{id}},
 * score/app/tpartyactivities/{page,getInfo,getActivitiesNum,completeActivities}, driver/scoreaccount/
 * {current,report/income}, driver/scorechange/page/current, driver/scoregift/page, driver/scoreorder
 * (add, page), driver/tscorerule/page. Member status: 1 not registered, 2 under review, 3 member,
 * 4 refused, 5 non-member (群众). Collections: partyUsers, partyTopics, partyReplies, partyMessages,
 * partyActivities, partyActivityDone, partyCompanies, partySuggs, scoreAccounts, scoreChanges,
 * scoreGifts, scoreOrders, scoreRules, pacesetters; object partyConfig {reportScore}.
 */
final class PartyApi {
    private PartyApi() {}

    static void install(Router r, BackendServer server) {
        Store store = server.store();

        // ---- members ----
        r.post("driver/party/reg", req -> {
            String name = req.param("username");
            if (name == null || name.isBlank()) return Reply.fail("姓名不能为空");
            String status = req.param("status", "2");
            if (!status.equals("2") && !status.equals("5")) return Reply.fail("报到类型不正确");
            JsonObject m = store.find("partyUsers", "userId", req.driverId());
            long now = m == null ? 1 : Json.num(m, "status", 1);
            if (now == 2) return Reply.fail("身份信息正在审核中");
            if (now == 3 || (now == 5 && status.equals("5"))) return Reply.fail("您已完成报到，无需重复报到");
            if (m == null) {
                m = new JsonObject();
                m.addProperty("userId", req.driverId());
                m.addProperty("phone", Json.str(req.driver(), "mobile"));
                m.addProperty("memberIdNumber", "");
                store.insert("partyUsers", m);
            }
            for (String f : new String[] {"username", "nativePlace", "birthTime", "enterPartyTime", "partyBranch", "userIdNumber"}) {
                if (req.param(f) != null) m.addProperty(f, req.param(f));
            }
            m.addProperty("status", Integer.parseInt(status));
            m.addProperty("remark", (String) null);
            m.addProperty("reviewDateTime", (String) null);
            return Reply.ok(status.equals("2") ? "报到成功，请等待审核" : "报到成功");
        });

        // ---- forum ----
        r.get("driver/party/count", req -> {
            long uid = req.driverId();
            List<JsonObject> mine = store.where("partyTopics", t -> Json.num(t, "userId", 0) == uid);
            long likes = 0;
            for (JsonObject t : mine) likes += likedBy(t).size();
            JsonObject o = new JsonObject();
            o.addProperty("topic", mine.size());
            o.addProperty("likes", likes);
            o.addProperty("replies", store.where("partyReplies", x -> Json.num(x, "userId", 0) == uid).size());
            return Reply.ok(o);
        });
        r.get("driver/party/topicList", req -> {
            String type = req.param("topicType", "hotnew");
            long uid = req.driverId();
            Predicate<JsonObject> p = "my".equals(type) ? t -> Json.num(t, "userId", 0) == uid
                    : "like".equals(type) ? t -> likes(t, uid) : t -> true;
            return topics(store, req, store.where("partyTopics", p));
        });
        r.get("driver/party/topicUser", req ->
                topics(store, req, store.where("partyTopics", t -> Json.num(t, "userId", 0) == req.driverId())));
        r.get("driver/party/topicGet", req -> {
            JsonObject t = store.byId("partyTopics", req.param("id"));
            if (t == null) return Reply.fail("话题不存在或已删除");
            t.addProperty("views", Json.num(t, "views", 0) + 1);
            return Reply.ok(topicView(store, t, req.driverId()));
        });
        r.post("driver/party/topicAdd", req -> {
            String title = req.param("title"), content = req.param("content");
            if (title == null || title.isBlank()) return Reply.fail("标题不能为空");
            if (content == null || content.isBlank()) return Reply.fail("内容不能为空");
            JsonObject t = new JsonObject();
            t.addProperty("id", String.valueOf(store.nextId("partyTopics")));
            t.addProperty("createDateTime", Store.now());
            t.addProperty("userId", String.valueOf(req.driverId()));
            t.addProperty("username", Json.str(req.driver(), "drivername"));
            t.addProperty("title", title);
            t.addProperty("summary", content.length() > 40 ? content.substring(0, 40) : content);
            t.addProperty("content", content);
            t.addProperty("views", 0);
            JsonElement images = req.json() != null && req.json().isJsonObject() ? req.json().getAsJsonObject().get("imageList") : null;
            t.add("imageList", images != null && images.isJsonArray() ? images : new JsonArray());
            t.add("_likedBy", new JsonArray());
            store.insert("partyTopics", t);
            return Reply.ok("发布成功");
        });
        r.post("driver/party/topicDel", req -> {
            JsonObject t = store.byId("partyTopics", req.param("id"));
            if (t == null) return Reply.fail("话题不存在或已删除");
            if (Json.num(t, "userId", 0) != req.driverId()) return Reply.fail("只能删除自己的话题");
            store.removeIf("partyTopics", x -> x == t);
            store.removeIf("partyReplies", x -> Json.same(x, "topicId", Json.str(t, "id")));
            return Reply.ok("删除成功");
        });
        r.post("driver/party/topicLike", req -> {
            JsonObject t = store.byId("partyTopics", req.param("id"));
            if (t == null) return Reply.fail("话题不存在或已删除");
            JsonArray by = likedBy(t);
            boolean liked = likes(t, req.driverId());
            if (liked) {
                for (int i = by.size() - 1; i >= 0; i--) if (by.get(i).getAsLong() == req.driverId()) by.remove(i);
            } else {
                by.add(req.driverId());
            }
            return Reply.ok(!liked);
        });
        r.get("driver/party/repliesList", req -> {
            List<JsonObject> all = store.where("partyReplies", x -> Json.same(x, "topicId", req.param("id")));
            all.sort(Comparator.comparing((JsonObject x) -> AuthApi.orEmpty(Json.str(x, "createDateTime"))).reversed()
                    .thenComparing(x -> -Json.num(x, "id", 0)));
            return Reply.ok(data(pageOf(all, req)));
        });
        r.post("driver/party/repliesAdd", req -> {
            JsonObject t = store.byId("partyTopics", req.param("topicId"));
            if (t == null) return Reply.fail("话题不存在或已删除");
            String content = req.param("content");
            if (content == null || content.isBlank()) return Reply.fail("评论内容不能为空");
            JsonObject x = new JsonObject();
            x.addProperty("content", content);
            x.addProperty("createDateTime", Store.now());
            x.addProperty("topicId", Json.num(t, "id", 0));
            x.addProperty("userId", req.driverId());
            x.addProperty("username", Json.str(req.driver(), "drivername"));
            store.insert("partyReplies", x);
            return Reply.ok("评论成功");
        });
        r.post("driver/party/repliesDel", req -> {
            JsonObject x = store.byId("partyReplies", req.param("id"));
            if (x == null) return Reply.fail("评论不存在或已删除");
            if (Json.num(x, "userId", 0) != req.driverId()) return Reply.fail("只能删除自己的评论");
            store.removeIf("partyReplies", o -> o == x);
            return Reply.ok("删除成功");
        });

        // ---- party messages ----
        r.get("driver/party/messageList", req ->
                Reply.ok(data(pageOf(newest(myOwn(store, "partyMessages", req), "createDateTime"), req))));
        r.get("driver/party/messageGet", req -> {
            JsonObject m = own(store, "partyMessages", req, req.param("id"));
            return m == null ? Reply.fail("消息不存在或已删除") : Reply.ok(m);
        });
        r.post("driver/party/messageDel", req -> {
            JsonObject m = own(store, "partyMessages", req, req.param("id"));
            if (m == null) return Reply.fail("消息不存在或已删除");
            store.removeIf("partyMessages", o -> o == m);
            return Reply.ok("删除成功");
        });

        // ---- ranking: pacesetters of a type (1-4) named within a period (1 week .. 4 year) ----
        r.get("driver/party/pacesetter", req -> {
            String type = req.param("pacesetterType");
            int time = req.intParam("timeType", 0);
            LocalDate from = switch (time) {
                case 1 -> LocalDate.now().minusWeeks(1);
                case 2 -> LocalDate.now().minusMonths(1);
                case 3 -> LocalDate.now().minusMonths(3);
                case 4 -> LocalDate.now().minusYears(1);
                default -> LocalDate.MIN;
            };
            List<JsonObject> all = store.where("pacesetters", p -> (type == null || Json.same(p, "pacesetterType", type))
                    && !LocalDate.parse(Json.str(p, "date")).isBefore(from));
            all.sort(Comparator.comparingDouble((JsonObject p) -> Json.dbl(p, "amount", 0)).reversed());
            int top = req.intParam("top", 10);
            JsonObject o = new JsonObject();
            o.add("records", Json.tree(all.subList(0, Math.min(top, all.size()))));
            return Reply.ok(o);
        });

        // ---- feedback ----
        r.get("driver/partysugg/page/current", req ->
                Reply.ok(pageOf(newest(myOwn(store, "partySuggs", req), "createTime"), req)));
        r.post("driver/partysugg", req -> {
            String content = req.param("questionContent");
            if (content == null || content.isBlank()) return Reply.fail("问题描述不能为空");
            JsonObject s = new JsonObject();
            s.addProperty("createTime", Store.now());
            s.addProperty("dealMsg", "");
            s.addProperty("dealTime", "");
            s.addProperty("dealUserId", 0);
            s.addProperty("delFlag", "0");
            s.addProperty("imgUrl", AuthApi.orEmpty(req.param("imgUrl")));
            s.addProperty("mobile", req.param("mobile", Json.str(req.driver(), "mobile")));
            s.addProperty("questionContent", content);
            s.addProperty("questionType", AuthApi.orEmpty(req.param("questionType")));
            s.addProperty("source", req.intParam("source", 1));
            s.addProperty("state", "0");
            s.addProperty("userId", req.driverId());
            s.addProperty("acceptFlag", "0");
            store.insert("partySuggs", s);
            return Reply.ok("提交成功");
        });
        r.get("driver/partysugg/{id}", req -> {
            JsonObject s = own(store, "partySuggs", req, req.param("id"));
            return s == null ? Reply.fail("反馈不存在或已删除") : Reply.ok(s);
        });
        r.delete("driver/partysugg/{id}", req -> {
            JsonObject s = own(store, "partySuggs", req, req.param("id"));
            if (s == null) return Reply.fail("反馈不存在或已删除");
            store.removeIf("partySuggs", o -> o == s);
            return Reply.ok("删除成功");
        });

        // ---- company news ----
        r.get("driver/app/tpartyactivities/getTPartyCompanyPage", req -> Reply.ok(pageOf(newest(
                store.where("partyCompanies", c -> req.param("status") == null || Json.same(c, "status", req.param("status"))),
                "pushTime"), req)));
        r.get("driver/app/tpartyactivities/getCompany/{id}", req -> {
            JsonObject c = store.byId("partyCompanies", req.param("id"));
            return c == null ? Reply.fail("内容不存在") : Reply.ok(c);
        });

        // ---- activities (type 1) and study (type 2) ----
        r.get("score/app/tpartyactivities/page", req -> Reply.ok(pageOf(newest(store.where("partyActivities", a ->
                (req.param("type") == null || Json.same(a, "type", req.param("type")))
                && (req.param("status") == null || Json.same(a, "status", req.param("status")))
                && (req.param("fileType") == null || Json.same(a, "fileType", req.param("fileType")))), "pushTime"), req)));
        r.get("score/app/tpartyactivities/getInfo/{id}", req -> {
            JsonObject a = store.byId("partyActivities", req.param("id"));
            return a == null ? Reply.fail("活动不存在") : Reply.ok(a);
        });
        r.get("score/app/tpartyactivities/getActivitiesNum/{id}", req -> Reply.ok(done(store, req, req.param("id"))));
        r.get("score/app/tpartyactivities/completeActivities/{id}", req -> {
            JsonObject a = store.byId("partyActivities", req.param("id"));
            if (a == null) return Reply.fail("活动不存在");
            long st = memberStatus(store, req);
            if (st != 3 && !(st == 5 && Json.num(a, "type", 0) == 2)) return Reply.fail("请先完成云报到");
            if (done(store, req, req.param("id")) >= Json.num(a, "activityNum", 0)) return Reply.fail("本活动积分已领取完");
            JsonObject d = new JsonObject();
            d.addProperty("activityId", Json.num(a, "id", 0));
            d.addProperty("userId", req.driverId());
            d.addProperty("createTime", Store.now());
            store.insert("partyActivityDone", d);
            change(store, req.driverId(), Json.num(a, "score", 0), "完成" + Json.str(a, "title"));
            return Reply.ok("积分已获得");
        });

        // ---- score ----
        r.get("driver/scoreaccount/current", req -> Reply.ok(account(store, req.driverId())));
        r.get("driver/scoreaccount/report/income", req -> {
            long st = memberStatus(store, req);
            if (st != 3 && st != 5) return Reply.fail(st == 2 ? "身份信息正在审核中" : "请先完成云报到注册");
            String today = Store.today();
            if (store.first("scoreChanges", c -> Json.num(c, "userId", 0) == req.driverId()
                    && "云报到".equals(Json.str(c, "remarks")) && AuthApi.orEmpty(Json.str(c, "createTime")).startsWith(today)) != null) {
                return Reply.fail("今日已报到");
            }
            long score = Json.num(store.object("partyConfig"), "reportScore", 1);
            change(store, req.driverId(), score, "云报到");
            return Reply.ok("报到成功");
        });
        r.get("driver/scorechange/page/current", req ->
                Reply.ok(pageOf(newestById(myOwn(store, "scoreChanges", req)), req)));
        r.get("driver/tscorerule/page", req -> Reply.ok(pageOf(newest(store.where("scoreRules", x ->
                req.param("state") == null || Json.same(x, "state", req.param("state"))), "releaseTime"), req)));
        r.get("driver/scoregift/page", req -> {
            String name = req.param("giftName");
            return Reply.ok(pageOf(store.where("scoreGifts", g -> (req.param("state") == null || Json.same(g, "state", req.param("state")))
                    && (name == null || AuthApi.orEmpty(Json.str(g, "giftName")).contains(name))), req));
        });
        r.post("driver/scoreorder", req -> {
            JsonObject g = store.byId("scoreGifts", req.param("giftId"));
            if (g == null || !"0".equals(Json.str(g, "state"))) return Reply.fail("礼品不存在或已下架");
            long amount = Math.max(1, req.intParam("orderAmount", 1));
            long charge = Json.num(g, "scorePrice", 0) * amount;
            if (Json.num(g, "remainingAmount", 0) < amount) return Reply.fail("礼品库存不足");
            JsonObject acc = account(store, req.driverId());
            if (Json.num(acc, "totalBalance", 0) < charge) return Reply.fail("积分不足");
            g.addProperty("remainingAmount", Json.num(g, "remainingAmount", 0) - amount);
            change(store, req.driverId(), -charge, "兑换" + Json.str(g, "giftName"));
            JsonObject o = new JsonObject();
            o.addProperty("giftId", Json.num(g, "id", 0));
            o.addProperty("giftName", Json.str(g, "giftName"));
            o.addProperty("order", "DH" + System.currentTimeMillis() + store.randomHex(2));
            o.addProperty("orderAmount", amount);
            o.addProperty("orderCharge", charge);
            o.addProperty("payState", "1");
            o.addProperty("state", "0");
            o.addProperty("address", AuthApi.orEmpty(req.param("address")));
            o.addProperty("userId", req.driverId());
            o.addProperty("createTime", Store.now());
            store.insert("scoreOrders", o);
            return Reply.ok("兑换成功");
        });
        r.get("driver/scoreorder/page/current", req ->
                Reply.ok(pageOf(newestById(myOwn(store, "scoreOrders", req)), req)));
    }

    /** The driver's member record; a driver who never registered gets status 1 (not registered). */
    static JsonObject member(Store store, JsonObject driver) {
        JsonObject m = store.find("partyUsers", "userId", Json.num(driver, "id", 0));
        if (m != null) return m;
        JsonObject o = new JsonObject();
        o.addProperty("id", 0);
        o.addProperty("userId", Json.num(driver, "id", 0));
        o.addProperty("username", AuthApi.orEmpty(Json.str(driver, "drivername")));
        o.addProperty("userIdNumber", AuthApi.orEmpty(Json.str(driver, "identityno")));
        o.addProperty("phone", Json.str(driver, "mobile"));
        o.addProperty("memberIdNumber", "");
        o.addProperty("status", 1);
        o.addProperty("remark", (String) null);
        o.addProperty("reviewDateTime", (String) null);
        return o;
    }

    private static long memberStatus(Store store, Request req) {
        return Json.num(member(store, req.driver()), "status", 1);
    }

    private static JsonObject account(Store store, long uid) {
        JsonObject a = store.find("scoreAccounts", "userId", uid);
        if (a == null) {
            a = new JsonObject();
            a.addProperty("userId", uid);
            a.addProperty("totalBalance", 0);
            store.insert("scoreAccounts", a);
        }
        return a;
    }

    /** Adds (or with a negative amount spends) score and records the change with the new balance. */
    private static void change(Store store, long uid, long amount, String remarks) {
        JsonObject a = account(store, uid);
        long balance = Json.num(a, "totalBalance", 0) + amount;
        a.addProperty("totalBalance", balance);
        JsonObject c = new JsonObject();
        c.addProperty("amount", Math.abs(amount));
        c.addProperty("changeType", amount < 0 ? -1 : 1);
        c.addProperty("changedAmount", balance);
        c.addProperty("createTime", Store.now());
        c.addProperty("remarks", remarks);
        c.addProperty("state", "1");
        c.addProperty("userId", uid);
        store.insert("scoreChanges", c);
    }

    private static long done(Store store, Request req, String activityId) {
        return store.where("partyActivityDone", d -> Json.same(d, "activityId", activityId)
                && Json.num(d, "userId", 0) == req.driverId()).size();
    }

    private static JsonArray likedBy(JsonObject t) {
        if (!t.has("_likedBy") || !t.get("_likedBy").isJsonArray()) t.add("_likedBy", new JsonArray());
        return t.getAsJsonArray("_likedBy");
    }

    private static boolean likes(JsonObject t, long uid) {
        for (JsonElement e : likedBy(t)) if (e.getAsLong() == uid) return true;
        return false;
    }

    /** A topic as the app reads it: counts of likes and replies, and whether the driver likes it. */
    private static JsonObject topicView(Store store, JsonObject t, long uid) {
        JsonObject o = t.deepCopy();
        o.addProperty("likes", likedBy(t).size());
        o.addProperty("replies", store.where("partyReplies", x -> Json.same(x, "topicId", Json.str(t, "id"))).size());
        o.addProperty("ilike", likes(t, uid));
        return o;
    }

    private static Reply topics(Store store, Request req, List<JsonObject> list) {
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject t : newestById(list)) views.add(topicView(store, t, req.driverId()));
        return Reply.ok(data(pageOf(views, req)));
    }

    private static List<JsonObject> myOwn(Store store, String name, Request req) {
        return store.where(name, o -> Json.num(o, "userId", 0) == req.driverId());
    }

    private static JsonObject own(Store store, String name, Request req, String id) {
        JsonObject o = store.byId(name, id);
        return o != null && Json.num(o, "userId", 0) == req.driverId() ? o : null;
    }

    private static List<JsonObject> newest(List<JsonObject> list, String field) {
        List<JsonObject> out = new ArrayList<>(list);
        out.sort(Comparator.comparing((JsonObject o) -> AuthApi.orEmpty(Json.str(o, field))).reversed());
        return out;
    }

    private static List<JsonObject> newestById(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>(list);
        out.sort(Comparator.comparingLong((JsonObject o) -> Json.num(o, "id", 0)).reversed());
        return out;
    }

    /** One page ("current" or "page", and "size"), as {"records":[...],"total":...}. */
    private static JsonObject pageOf(List<JsonObject> all, Request req) {
        List<JsonElement> items = new ArrayList<>(all);
        return Json.page(items, req.intParam("current", req.intParam("page", 1)), req.intParam("size", 10));
    }

    /** {"data":[records]} for the forum/message models, which read the list under "data". */
    private static JsonObject data(JsonObject page) {
        JsonObject o = new JsonObject();
        o.add("data", page.get("records"));
        return o;
    }
}
