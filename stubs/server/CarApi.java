// Stand-in for the app's backend (AppApiService): cars and driver/car certification.
package server;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * driver/users/carSearch, driver/users/getTransCard, driver/users/getUscc, driver/vehicle/{addNewCar,
 * updateCarinfo,deleteCarinfo}, driver/users/addCar, driver/users/editUser. Cars belong to a driver
 * through "_driverId" and are named by their plate (licenseplateno); the road-transport records
 * ("vehicleRegistry", by vehiclePlate) and business licences ("companies", by entName) are what the
 * lookups answer from. driver/vehicle/mycars and driver/users/getCar are in DriverApi.
 * A car has one phone, kept as "drivermobile": adding a car sends it as "mobile", editing and
 * certifying as "drivermobile", and the screens read one name or the other, so answers carry both.
 */
final class CarApi {
    private CarApi() {}

    /** A driver may hold at most this many cars. */
    static final int MAX_CARS = 3;
    private static final Set<String> NUMBERS = Set.of("axesNum", "personalType", "hdzrs", "trancetype");
    private static final Set<String> CAR_FIXED = Set.of("id", "status", "isnet", "createtime");
    private static final Set<String> DRIVER_FIXED = Set.of("id", "mobile", "status", "createtime");
    /** Where a car keeps its one phone. */
    static final String PHONE = "drivermobile";

    static void install(Router r, BackendServer server) {
        Store store = server.store();

        // A car the platform already knows, by plate (whoever holds it).
        r.get("driver/users/carSearch", req -> {
            String plate = req.param("licenseplateno", "").trim();
            if (plate.isEmpty()) return Reply.fail("请输入车牌号");
            JsonObject car = store.first("cars", c -> plate.equalsIgnoreCase(Json.str(c, "licenseplateno")));
            return car == null ? Reply.fail("未查询到该车辆信息，请手动填写") : Reply.ok(shown(car));
        });

        r.post("driver/users/getTransCard", req -> {
            String plate = req.param("vehiclePlate", "").trim();
            if (plate.isEmpty()) return Reply.fail("车牌号不能为空");
            JsonObject reg = store.first("vehicleRegistry", v -> plate.equalsIgnoreCase(Json.str(v, "vehiclePlate")));
            if (reg == null) return Reply.ok(null);
            JsonObject o = new JsonObject();
            for (String k : new String[] {"transportlicenseno", "transportlicensestarttime", "transportlicenseendtime"}) {
                o.add(k, reg.get(k));
            }
            return Reply.ok(o);
        });

        r.post("driver/users/getUscc", req -> {
            String name = req.param("entName", "").trim();
            if (name.isEmpty()) return Reply.fail("企业名称不能为空");
            JsonObject c = store.find("companies", "entName", name);
            if (c == null) return Reply.ok(null);
            JsonObject o = new JsonObject();
            o.add("licenseNo", c.get("licenseNo"));
            o.add("socialCreditCode", c.get("socialCreditCode"));
            return Reply.ok(o);
        });

        r.post("driver/vehicle/addNewCar", req -> {
            String plate = req.param("licenseplateno", "").trim();
            if (plate.isEmpty()) return Reply.fail("车牌号不能为空");
            List<JsonObject> mine = DriverApi.myCars(store, req);
            if (own(mine, plate) != null) return Reply.fail("该车辆已添加");
            if (mine.size() >= MAX_CARS) return Reply.fail("一个用户最多添加三辆车");
            store.insert("cars", newCar(req));
            return Reply.ok("添加成功", "添加成功");
        });

        r.post("driver/vehicle/updateCarinfo", req -> {
            JsonObject car = own(DriverApi.myCars(store, req), req.param("licenseplateno", "").trim());
            if (car == null) return Reply.fail("车辆不存在");
            fillCar(car, req.params());
            car.addProperty("updatetime", Store.now());
            return Reply.ok("修改成功", "修改成功");
        });

        r.post("driver/vehicle/deleteCarinfo", req -> {
            JsonObject car = own(DriverApi.myCars(store, req), req.param("licenseplateno", "").trim());
            if (car == null) return Reply.fail("车辆不存在");
            store.removeIf("cars", c -> c == car);
            return Reply.ok("删除成功", "删除成功");
        });

        // Certification, step 2: the driver's first car (an existing one with the plate is updated).
        r.post("driver/users/addCar", req -> {
            String plate = req.param("licenseplateno", "").trim();
            if (plate.isEmpty()) return Reply.fail("车牌号不能为空");
            List<JsonObject> mine = DriverApi.myCars(store, req);
            JsonObject car = own(mine, plate);
            if (car != null) {
                fillCar(car, req.params());
                car.addProperty("status", 0);
            } else {
                if (mine.size() >= MAX_CARS) return Reply.fail("一个用户最多添加三辆车");
                car = store.insert("cars", newCar(req));
            }
            if (!req.driver().has("car1id")) req.driver().add("car1id", car.get("id"));
            return Reply.ok("提交成功", "提交成功");
        });

        // Certification, step 1: the carrier's identity; it then waits for review (status 3).
        r.post("driver/users/editUser", req -> {
            if (req.param("drivername", "").isBlank() || req.param("identityno", "").isBlank()) {
                return Reply.fail("请上传身份证照片");
            }
            if (req.param("licenseno", "").isBlank()) return Reply.fail("请上传驾驶证照片");
            JsonObject d = req.driver();
            fill(d, req.params(), DRIVER_FIXED);
            d.addProperty("status", 3);
            d.addProperty("updatetime", Store.now());
            return Reply.ok("提交成功", "提交成功");
        });
    }

    private static JsonObject own(List<JsonObject> cars, String plate) {
        for (JsonObject c : cars) if (plate.equalsIgnoreCase(Json.str(c, "licenseplateno"))) return c;
        return null;
    }

    /** A new car of the signed-in driver from the request's fields, waiting for review. */
    private static JsonObject newCar(Request req) {
        JsonObject car = new JsonObject();
        fillCar(car, req.params());
        car.addProperty("licenseplateno", req.param("licenseplateno").trim());
        car.addProperty("_driverId", req.driverId());
        car.addProperty("status", 0);
        car.addProperty("isnet", 0);
        car.addProperty("createtime", Store.now());
        return car;
    }

    /** A car as the app reads it: its phone under both names (CarInfo.mobile and CarInfo.drivermobile). */
    static JsonObject shown(JsonObject car) {
        JsonObject o = car.deepCopy();
        if (car.has(PHONE)) o.add("mobile", car.get(PHONE));
        return o;
    }

    /** Copies a car's request fields; its phone, sent under either name, becomes the car's one phone. */
    private static void fillCar(JsonObject car, Map<String, String> params) {
        Map<String, String> in = new LinkedHashMap<>(params);
        String phone = in.remove("mobile");
        if (phone != null) in.putIfAbsent(PHONE, phone);
        fill(car, in, CAR_FIXED);
    }

    /** Copies request fields (numbers as numbers), leaving the fixed ones and server-only keys. */
    private static void fill(JsonObject o, Map<String, String> params, Set<String> fixed) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            String k = e.getKey(), v = e.getValue();
            if (fixed.contains(k) || k.startsWith("_")) continue;
            if (NUMBERS.contains(k) && v != null && v.matches("-?\\d+")) o.addProperty(k, Long.parseLong(v));
            else o.addProperty(k, v);
        }
    }
}
