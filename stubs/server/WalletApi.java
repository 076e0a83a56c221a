// Stand-in for the app's backend (AppApiService): wallet, withdrawal, income report, fuel card,
// deductions, contracts and deposit bills.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Withdrawable money is the driver pay of the driver's settled waybills (status 7); a withdrawal
 * moves them to 8 (提现待审核) and adds one record per waybill to "withdrawals" (WithdrawnEntity
 * fields, status 0 未审核). A waybill signed for another account ("signaccount") needs the 4-digit
 * code that driver/account/valid sends (kept in "withdrawCodes"); the wallet password is the driver's "_payPassword"
 * (the app sends its MD5). The report counts waybills settled (status 7..9) by "oktime", fees in
 * cents: type 1 driver pay, type 2 "oilprice".
 * Routes: driver/account/{daitixian,yitixian,valid,withdraw,waybillMonth,waybillYear,waybillTotal},
 * driver/nucarf/{driverBalance,payCode,findStation,findFuels}, driver/deduct/{page,manualSignDeduct,
 * contractPreview}, driver/contract/list, hykccompany/bill/userFrontMoneyPage, and the
 * pages the returned addresses open: driver/deduct/{signPage,contract}.
 */
final class WalletApi {
    private WalletApi() {}

    static void install(Router r, BackendServer server) {
        Store store = server.store();

        // ---- withdrawable waybills and withdrawal records ----
        r.post("driver/account/daitixian", req -> {
            String from = req.param("startDate"), to = req.param("endDate");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject w : DriverApi.newestFirst(WaybillApi.mine(store, req), "createtime")) {
                if (Json.num(w, "status", -1) != 7) continue;
                String day = AuthApi.orEmpty(Json.str(w, "createtime"));
                if (from != null && !from.isEmpty() && day.compareTo(from) < 0) continue;
                if (to != null && !to.isEmpty() && day.substring(0, Math.min(10, day.length())).compareTo(to) > 0) continue;
                out.add(notWithdrawn(w));
            }
            return Reply.ok(Json.page(out, req.intParam("current", 1), req.intParam("size", 10)));
        });

        r.post("driver/account/yitixian", req -> {
            List<JsonObject> mine = store.where("withdrawals", x -> Json.num(x, "userid", -1) == req.driverId());
            return Reply.ok(Json.page(DriverApi.newestFirst(mine, "createtime"), req.intParam("current", 1), req.intParam("size", 10)));
        });

        // true: no code needed; false: a code went to the driver's mobile (always so for resend=1).
        r.post("driver/account/valid", req -> {
            String mobile = Json.str(req.driver(), "mobile");
            boolean need = "1".equals(req.param("resend"));
            if (!need) {
                List<JsonObject> ws = waybills(store, req, req.param("waybillid"));
                if (ws == null) return Reply.fail("运单不存在");
                need = needsCode(ws, req.param("account"));
            }
            if (!need) return Reply.ok(true);
            String code = String.format("%04d", ThreadLocalRandom.current().nextInt(10_000));
            store.removeIf("withdrawCodes", c -> Json.same(c, "mobile", mobile));
            JsonObject c = new JsonObject();
            c.addProperty("mobile", mobile);
            c.addProperty("code", code);
            c.addProperty("expiresAt", System.currentTimeMillis() + store.settingLong("smsTtlSeconds", 300) * 1000);
            store.insert("withdrawCodes", c);
            System.out.println("SMS code for " + mobile + " (withdrawal): " + code);
            return Reply.ok(false);
        });

        r.post("driver/account/withdraw", req -> {
            JsonObject d = req.driver();
            String account = req.param("account");
            JsonObject card = null;
            for (JsonObject c : DriverApi.myCards(store, req)) if (Json.same(c, "account", account)) card = c;
            if (card == null) return Reply.fail("提现账户不存在");
            List<JsonObject> ws = waybills(store, req, req.param("waybillid"));
            if (ws == null || ws.isEmpty()) return Reply.fail("运单不存在");
            BigDecimal sum = BigDecimal.ZERO;
            for (JsonObject w : ws) {
                if (Json.num(w, "status", -1) != 7) return Reply.fail("运单" + Json.str(w, "waybillid") + "不可提现");
                String pay = Json.str(w, "payaccount");
                if (pay != null && !pay.isEmpty() && !pay.equals(account)) {
                    return Reply.fail("运单" + Json.str(w, "waybillid") + "须提现到企业指定账户");
                }
                sum = sum.add(BigDecimal.valueOf(WaybillApi.driverPay(w)));
            }
            BigDecimal fee;
            try {
                fee = new BigDecimal(req.param("fee", "").trim());
            } catch (NumberFormatException e) {
                return Reply.fail("提现金额错误");
            }
            if (fee.compareTo(sum) != 0) return Reply.fail("提现金额与所选运单金额不符");
            String pwd = Json.str(d, "_payPassword");
            if (pwd == null || pwd.isEmpty()) return Reply.fail("请先设置提现密码");
            if (!md5(pwd).equalsIgnoreCase(req.param("payPassword", ""))) return Reply.fail("提现密码错误");
            if (needsCode(ws, account) && !takeCode(store, Json.str(d, "mobile"), req.param("code"))) {
                return Reply.fail("验证码错误或已过期");
            }
            for (JsonObject w : ws) {
                w.addProperty("status", 8);
                w.addProperty("signaccount", account);
                w.addProperty("signname", Json.str(card, "name"));
                JsonObject x = new JsonObject();
                x.addProperty("createtime", Store.now());
                x.addProperty("type", 1);
                x.addProperty("userid", req.driverId());
                x.addProperty("name", Json.str(card, "name"));
                x.addProperty("mobile", Json.str(d, "mobile"));
                x.addProperty("fee", WaybillApi.driverPay(w));
                x.addProperty("paytype", Json.num(card, "cardtype", 3));
                x.addProperty("bankname", req.param("bank", Json.str(card, "bank")));
                x.addProperty("account", account);
                x.addProperty("orderid", "TX" + store.randomHex(6).toUpperCase());
                x.addProperty("status", 0);
                x.addProperty("bankcode", Json.str(card, "bankcode"));
                x.addProperty("waybillid", Json.str(w, "waybillid"));
                x.addProperty("withdrawalType", 0);
                store.insert("withdrawals", x);
            }
            return Reply.ok("提交成功");
        });

        // ---- income report ----
        r.get("driver/account/waybillMonth", req -> {
            int type = req.intParam("type", 1);
            YearMonth month;
            try {
                month = YearMonth.parse(req.param("month", ""));
            } catch (RuntimeException e) {
                return Reply.fail("月份格式错误");
            }
            long total = 0, count = 0;
            long[] perDay = new long[month.lengthOfMonth()];
            JsonArray details = new JsonArray();
            for (JsonObject w : settled(store, req)) {
                String ok = okTime(w);
                if (!ok.startsWith(month.toString())) continue;
                long fee = fee(w, type);
                if (fee <= 0) continue;
                total += fee;
                count++;
                perDay[Integer.parseInt(ok.substring(8, 10)) - 1] += fee;
                JsonObject m = new JsonObject();
                m.addProperty("waybillId", Json.str(w, "waybillid"));
                m.addProperty("fromCity", Json.str(w, "fromcity"));
                m.addProperty("fromArea", Json.str(w, "fromarea"));
                m.addProperty("toCity", Json.str(w, "tocity"));
                m.addProperty("toArea", Json.str(w, "toarea"));
                m.addProperty("fee", fee);
                m.addProperty("okTime", ok);
                details.add(m);
            }
            JsonArray days = new JsonArray();
            for (int i = 0; i < perDay.length; i++) {
                JsonObject day = new JsonObject();
                day.addProperty("day", month.atDay(i + 1).format(Store.DAY));
                day.addProperty("fee", perDay[i]);
                days.add(day);
            }
            JsonObject o = new JsonObject();
            o.addProperty("type", type);
            o.addProperty("month", month.toString());
            o.addProperty("totalFee", total);
            o.addProperty("totalWabyill", count);
            o.add("days", days);
            o.add("details", details);
            return Reply.ok(o);
        });

        r.get("driver/account/waybillYear", req -> {
            int type = req.intParam("type", 1);
            String year = req.param("year", "");
            if (!year.matches("\\d{4}")) return Reply.fail("年份格式错误");
            long[] fees = new long[12];
            int[] counts = new int[12];
            long total = 0, count = 0;
            for (JsonObject w : settled(store, req)) {
                String ok = okTime(w);
                long fee = fee(w, type);
                if (!ok.startsWith(year + "-") || fee <= 0) continue;
                int m = Integer.parseInt(ok.substring(5, 7)) - 1;
                fees[m] += fee;
                counts[m]++;
                total += fee;
                count++;
            }
            JsonArray months = new JsonArray();
            for (int i = 0; i < 12; i++) {
                JsonObject m = new JsonObject();
                m.addProperty("month", String.format("%s-%02d", year, i + 1));
                m.addProperty("fee", fees[i]);
                m.addProperty("total", counts[i]);
                months.add(m);
            }
            JsonObject o = new JsonObject();
            o.addProperty("type", type);
            o.addProperty("year", year);
            o.addProperty("totalFee", total);
            o.addProperty("totalWabyill", count);
            o.add("month", months);
            return Reply.ok(o);
        });

        r.get("driver/account/waybillTotal", req -> {
            long pay = 0, oil = 0, count = 0;
            for (JsonObject w : settled(store, req)) {
                pay += fee(w, 1);
                oil += fee(w, 2);
                count++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("priceTotal", pay + oil);
            o.addProperty("waybillCount", count);
            o.addProperty("driverPrice", pay);
            o.addProperty("oilPrice", oil);
            return Reply.ok(o);
        });

        // ---- fuel card ("oilCards": driverid, cardno, balance; "oilStations"; "oilFuels" by stationid) ----
        r.get("driver/nucarf/driverBalance", req -> {
            JsonObject card = store.find("oilCards", "driverid", req.driverId());
            return card == null ? Reply.fail("未开通油卡") : Reply.ok(Json.dbl(card, "balance", 0));
        });
        r.get("driver/nucarf/payCode", req -> {
            JsonObject card = store.find("oilCards", "driverid", req.driverId());
            if (card == null) return Reply.fail("未开通油卡");
            String no = AuthApi.orEmpty(Json.str(card, "cardno"));
            String code = no.substring(Math.max(0, no.length() - 6)) + String.format("%012d", ThreadLocalRandom.current().nextLong(1_000_000_000_000L));
            card.addProperty("_payCode", code);
            card.addProperty("_payCodeAt", Store.now());
            return Reply.ok(code);
        });
        r.post("driver/nucarf/findStation", req -> {
            String city = req.param("cityCode");
            List<JsonObject> out = store.where("oilStations", s -> city == null || city.isEmpty()
                    || Json.same(s, "citycode", city) || Json.same(s, "city", city));
            return Reply.ok(Json.page(out, req.intParam("current", 1), req.intParam("size", 10)));
        });
        r.post("driver/nucarf/findFuels", req -> {
            String pid = req.param("pid");
            return Reply.ok(DriverApi.toArray(store.where("oilFuels", f -> Json.same(f, "stationid", pid))));
        });

        // ---- deductions (driverId, signState 0 unsigned / 1 signed) ----
        r.get("driver/deduct/page", req -> {
            String state = req.param("state");
            List<JsonObject> out = store.where("deducts", x -> Json.num(x, "driverId", -1) == req.driverId()
                    && (state == null || state.isEmpty() || Json.same(x, "signState", state)));
            return Reply.ok(Json.page(DriverApi.newestFirst(out, "createDateTime"), req.intParam("current", 1), req.intParam("size", 10)));
        });
        r.get("driver/deduct/manualSignDeduct", req -> {
            JsonObject x = ownDeduct(store, req);
            if (x == null) return Reply.fail("扣款记录不存在");
            if (Json.num(x, "signState", 0) == 1) return Reply.fail("扣款协议已签署");
            JsonObject o = new JsonObject();
            o.add("shortUrl", null);
            o.addProperty("longUrl", server.url() + "driver/deduct/signPage?id=" + Json.str(x, "id"));
            return Reply.ok(o);
        });
        r.get("driver/deduct/contractPreview", req -> {
            JsonObject x = ownDeduct(store, req);
            if (x == null) return Reply.fail("扣款记录不存在");
            if (Json.num(x, "signState", 0) != 1) return Reply.fail("扣款协议未签署");
            return Reply.ok(server.url() + "driver/deduct/contract?id=" + Json.str(x, "id"));
        });
        r.open("GET", "driver/deduct/signPage", req -> page(store.byId("deducts", req.param("id")), "扣款协议签署", "msg"));
        r.open("GET", "driver/deduct/contract", req -> page(store.byId("deducts", req.param("id")), "扣款协议", "msg"));

        // ---- contracts ("contracts": account = driver mobile, rowid = waybill id) ----
        r.post("driver/contract/list", req -> {
            String mobile = Json.str(req.driver(), "mobile");
            List<JsonObject> out = store.where("contracts", c -> Json.same(c, "account", mobile));
            return Reply.ok(Json.page(DriverApi.newestFirst(out, "creattime"), req.intParam("current", 1), req.intParam("size", 10)));
        });

        // ---- deposit bills ("frontMoneyBills": drivermobile; type 1 paid, 2 refunded) ----
        r.get("hykccompany/bill/userFrontMoneyPage", req -> {
            String mobile = Json.str(req.driver(), "mobile");
            int type = req.intParam("type", 1);
            List<JsonObject> out = store.where("frontMoneyBills", b -> Json.same(b, "drivermobile", mobile)
                    && (type == 2 ? Json.num(b, "refundStatus", 0) == 1 : Json.num(b, "payStatus", 0) == 1 && Json.num(b, "refundStatus", 0) != 1));
            return Reply.ok(Json.page(DriverApi.newestFirst(out, "payTime"), req.intParam("current", 1), req.intParam("size", 10)));
        });
    }

    static JsonObject notWithdrawn(JsonObject w) {
        double pay = WaybillApi.driverPay(w);
        JsonObject o = new JsonObject();
        o.addProperty("id", Json.num(w, "id", 0));
        o.addProperty("createtime", Json.str(w, "createtime"));
        o.addProperty("type", 1);
        o.addProperty("state", 0);
        o.addProperty("price", pay);
        o.addProperty("oldprice", pay);
        o.addProperty("newprice", pay);
        o.addProperty("surplusprice", pay);
        o.addProperty("target", "waybill");
        o.addProperty("targetid", Json.num(w, "id", 0));
        o.addProperty("driverid", Json.num(w, "driverid", 0));
        o.addProperty("orderid", Json.str(w, "serialnumber"));
        for (String f : new String[] {"fromlocation", "tolocation", "waybillid", "goodsname", "payaccount", "paybank", "payname", "signname", "signaccount"}) {
            o.addProperty(f, Json.str(w, f));
        }
        o.addProperty("businesstype", Json.num(w, "businesstype", 0));
        return o;
    }

    /** The driver's waybills named in "a,b,c" (by waybillid), or null when one is not the driver's. */
    static List<JsonObject> waybills(Store store, Request req, String ids) {
        List<JsonObject> out = new ArrayList<>();
        if (ids == null) return out;
        for (String id : ids.split(",")) {
            if (id.isBlank()) continue;
            JsonObject w = store.find("waybills", "waybillid", id.trim());
            if (w == null || !WaybillApi.isMine(w, req)) return null;
            out.add(w);
        }
        return out;
    }

    static boolean needsCode(List<JsonObject> ws, String account) {
        for (JsonObject w : ws) {
            String signed = Json.str(w, "signaccount");
            if (signed != null && !signed.isEmpty() && !signed.equals(account)) return true;
        }
        return false;
    }

    /** Uses up the mobile's withdrawal code ("withdrawCodes": mobile, code, expiresAt) when it matches. */
    static boolean takeCode(Store store, String mobile, String code) {
        JsonObject c = store.find("withdrawCodes", "mobile", mobile);
        if (c == null || code == null || !code.trim().equals(Json.str(c, "code"))) return false;
        store.removeIf("withdrawCodes", x -> x == c);
        return System.currentTimeMillis() <= Json.num(c, "expiresAt", 0);
    }

    static List<JsonObject> settled(Store store, Request req) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : WaybillApi.mine(store, req)) {
            long s = Json.num(w, "status", -1);
            if (s >= 7 && s <= 9) out.add(w);
        }
        return out;
    }

    static String okTime(JsonObject w) {
        String ok = Json.str(w, "oktime");
        return AuthApi.orEmpty(ok == null || ok.length() < 10 ? Json.str(w, "createtime") : ok);
    }

    /** Fee in cents: type 1 driver pay, type 2 fuel-card part. */
    static long fee(JsonObject w, int type) {
        double yuan = type == 2 ? Json.dbl(w, "oilprice", 0) : WaybillApi.driverPay(w);
        return BigDecimal.valueOf(yuan).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    static JsonObject ownDeduct(Store store, Request req) {
        JsonObject x = store.byId("deducts", req.param("id"));
        return x != null && Json.num(x, "driverId", -1) == req.driverId() ? x : null;
    }

    /** A plain HTML page showing a record (a deduction agreement or a contract). */
    static Reply page(JsonObject o, String title, String field) {
        if (o == null) return new Reply(404, "text/html;charset=UTF-8", "<html><body>not found</body></html>".getBytes(StandardCharsets.UTF_8));
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + AuthApi.orEmpty(Json.str(o, field)) + "</p></body></html>";
        return new Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
