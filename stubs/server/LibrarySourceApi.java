// Stand-in for the backend of the library module com.jalnovan.library: its published sources (a list with
// area filters, a search around a point) and grabbing one.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * A published source is a "libWaybills" record in state "0" (CspsWaybill CJYD_STATUS) with no driver
 * yet. Grabbing one gives it to the driver (driverId, chooseCarId, chooseCarInfo): it leaves the
 * published lists and shows among the driver's undone waybills, still to be accepted.
 */
final class LibrarySourceApi {
    private LibrarySourceApi() {}

    static void install(Router r, BackendServer server) {
        Store store = server.store();

        // Paged, newest first; fromArea / toArea (a district) narrow it when sent.
        LibraryApi.own(r, store, "app/getPublishWaybillList", (req, me) -> {
            String from = req.param("fromArea");
            String to = req.param("toArea");
            List<JsonObject> all = published(store, w -> (LibraryApi.blank(from) || Json.same(w, "fromArea", from))
                    && (LibraryApi.blank(to) || toArea(w, to)));
            return LibraryApi.ok("success", LibraryApi.list(all, req.intParam("pageNum", 1), req.intParam("pageSize", 10)));
        });

        // Sources whose loading place lies within "distance" km of (latitude, longitude).
        LibraryApi.own(r, store, "app/getPublishWaybillListWithPoint", (req, me) -> {
            double lat = num(req.param("latitude"));
            double lon = num(req.param("longitude"));
            if (Double.isNaN(lat) || Double.isNaN(lon)) return LibraryApi.fail("定位信息为空");
            double km = num(req.param("distance"));
            double radius = (Double.isNaN(km) ? 50 : km) * 1000;
            List<JsonObject> all = published(store, w -> {
                double wl = num(Json.str(w, "fromLat"));
                double wn = num(Json.str(w, "fromLong"));
                return !Double.isNaN(wl) && !Double.isNaN(wn) && metres(lat, lon, wl, wn) <= radius;
            });
            return LibraryApi.ok("success", LibraryApi.list(all, 1, Math.max(1, all.size())));
        });

        LibraryApi.own(r, store, "app/snatchWaybill", (req, me) -> {
            JsonObject w = store.find("libWaybills", "id", req.param("waybillId"));
            if (w == null) return LibraryApi.fail("运单不存在");
            if (!isPublished(w)) return LibraryApi.fail("该运单已被抢");
            JsonObject car = LibraryApi.mine(store, "libCars", me, req.param("chooseCarId"));
            if (car == null) return LibraryApi.fail("车辆不存在");
            w.addProperty("driverId", Json.str(me, "id"));
            w.addProperty("chooseCarId", Json.str(car, "id"));
            w.add("chooseCarInfo", car.deepCopy());
            return LibraryApi.ok("抢单成功", null);
        });
    }

    static boolean isPublished(JsonObject w) {
        return "0".equals(Json.str(w, "stauts")) && LibraryApi.blank(Json.str(w, "driverId"));
    }

    static List<JsonObject> published(Store store, java.util.function.Predicate<JsonObject> test) {
        return DriverApi.newestFirst(store.where("libWaybills", w -> isPublished(w) && test.test(w)), "createDate");
    }

    static boolean toArea(JsonObject w, String area) {
        JsonElement list = w.get("cspsWaybillDestinationList");
        if (list == null || !list.isJsonArray()) return false;
        for (JsonElement d : list.getAsJsonArray()) {
            if (d.isJsonObject() && Json.same(d.getAsJsonObject(), "toArea", area)) return true;
        }
        return false;
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dp = Math.toRadians(lat2 - lat1);
        double dl = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dp / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6378137.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double num(String s) {
        try {
            return s == null ? Double.NaN : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
