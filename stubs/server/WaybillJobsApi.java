// Stand-in for the app's backend (AppApiService): the steps around the driver's own waybills.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Face signing: driver/waybill/{isFaceSign,getFaceSign,saveFaceSign} (records in "faceSigns").
 * Tracking: driver/waybill/{system,wlhyAccount,alctStatus}
 * ("wlhyAccounts" by companyid, "alctStatus" log).
 * Photos: file/customize/order (base64 form field), driver/waybill/{updatePickupImg,
 * updatePickupPundWeighImg,upLoadOrderTypeImg,upLoadOrderImg,electronicPod,ereceipt},
 * driver/container/bind (the waybill's "containers").
 * Weight: driver/waybill/{checkDriverModifyUnit,modifyUnit}. Detail: driver/contract/preview,
 * hykccompany/uwaybillother/{list/{waybillId},driverAgree} ("uwaybillOthers").
 * Privacy number: hykccompany/matchmakingMixcom/driverToOwnerAxDail ("mixcomBindings").
 */
final class WaybillJobsApi {
    private WaybillJobsApi() {}

    static void install(Router r, BackendServer server) {
        Store store = server.store();
        face(r, store);
        tracking(r, store);
        photos(r, store);
        detail(r, store);
    }

    /** One of the driver's waybills by numeric id or number (any of the given parameter names). */
    private static JsonObject mine(Store store, Request req, String... names) {
        for (String n : names) {
            String v = req.param(n);
            if (v == null || v.isEmpty() || v.equals("null")) continue;
            JsonObject w = WaybillApi.byWaybillId(store, v);
            if (w != null && WaybillApi.isMine(w, req)) return w;
        }
        return null;
    }

    private static void face(Router r, Store store) {
        r.post("driver/waybill/isFaceSign", req -> Reply.ok(store.first("faceSigns", f ->
                Json.num(f, "_driverId", -1) == req.driverId() && Json.num(f, "statu", 0) == 1) != null));

        // The parameters the face service needs, for a driver with a name and an identity number.
        r.post("driver/waybill/getFaceSign", req -> {
            JsonObject d = req.driver();
            String name = Json.str(d, "drivername"), identity = Json.str(d, "identityno");
            if (name == null || name.isEmpty() || identity == null || identity.isEmpty()) return Reply.fail("请先完成实名认证");
            JsonObject f = new JsonObject();
            String orderNo = "FACE" + store.randomHex(6).toUpperCase();
            String nonce = store.randomHex(16);
            f.addProperty("orderNo", orderNo);
            f.addProperty("account", Json.str(d, "mobile"));
            f.addProperty("name", name);
            f.addProperty("identity", identity);
            f.addProperty("webankUserId", "driver" + req.driverId());
            f.addProperty("randomStr", nonce);
            f.addProperty("faceAuthSign", sha1(orderNo + nonce + identity + name));
            f.addProperty("url", "");
            return Reply.ok(f);
        });

        r.post("driver/waybill/saveFaceSign", req -> {
            if (req.param("orderNo") == null) return Reply.fail("人脸核验单号为空");
            JsonObject f = new JsonObject();
            for (String k : new String[] {"account", "name", "identity", "orderNo"}) f.addProperty(k, req.param(k));
            f.addProperty("statu", req.intParam("statu", 0));
            f.addProperty("fromStatus", req.intParam("fromStatus", 0));
            f.addProperty("_driverId", req.driverId());
            f.addProperty("createtime", Store.now());
            store.insert("faceSigns", f);
            return Reply.ok("保存成功", "保存成功");
        });
    }

    private static void tracking(Router r, Store store) {
        // The phone system the waybill was picked up with (null before pickup).
        r.get("driver/waybill/system", req -> {
            JsonObject w = mine(store, req, "waybillId");
            if (w == null) return Reply.fail("运单不存在");
            String s = Json.str(w, "system");
            return Reply.ok(s == null ? null : s.toLowerCase());
        });

        // The monitoring platform's company account (null when the company has none).
        r.post("driver/waybill/wlhyAccount", req -> {
            String company = req.param("companyId");
            return Reply.ok(company == null ? null : store.find("wlhyAccounts", "companyid", company));
        });

        r.post("driver/waybill/alctStatus", req -> {
            JsonObject w = mine(store, req, "id");
            if (w == null) return Reply.fail("运单不存在");
            JsonObject s = new JsonObject();
            s.addProperty("waybillid", Json.str(w, "waybillid"));
            s.addProperty("type", req.intParam("type", 0));
            s.addProperty("msg", req.param("msg"));
            s.addProperty("createtime", Store.now());
            store.insert("alctStatus", s);
            return Reply.ok("更新成功");
        });
    }

    private static void photos(Router r, Store store) {
        // A photo sent as a base64 form field.
        r.post("file/customize/order", req -> {
            String b64 = req.param("file");
            byte[] bytes;
            try {
                bytes = b64 == null ? new byte[0] : Base64.getMimeDecoder().decode(b64);
            } catch (IllegalArgumentException e) {
                bytes = new byte[0];
            }
            if (bytes.length == 0) return Reply.fail("未上传文件");
            JsonObject o = new JsonObject();
            o.addProperty("path", store.putFile("order-" + req.param("type") + ".jpg", "image/jpeg", bytes));
            return Reply.ok(o);
        });

        r.post("driver/waybill/updatePickupImg", req -> setUrl(store, req, "pickupurl", "pickupurl"));
        r.post("driver/waybill/updatePickupPundWeighImg", req -> setUrl(store, req, "pickupPoundWeightUrl", "pickupPoundWeightUrl"));

        // type 1: unload photo, 2: receipt photo.
        r.post("driver/waybill/upLoadOrderTypeImg", req -> {
            int type = req.intParam("type", 0);
            if (type == 1) return setUrl(store, req, "unloadUrl", "unloadurl");
            if (type == 2) return setUrl(store, req, "podUrl", "podurl");
            return Reply.fail("图片类型错误");
        });

        // Saves both photos; a served waybill (5) becomes unloaded (6).
        r.post("driver/waybill/upLoadOrderImg", req -> {
            JsonObject w = mine(store, req, "id");
            if (w == null) return Reply.fail("运单不存在");
            String unload = req.param("unloadUrl"), pod = req.param("podUrl");
            if (blank(unload) || store.file(unload) == null) return Reply.fail("请上传卸货照");
            if (blank(pod) || store.file(pod) == null) return Reply.fail("请上传回单照");
            w.addProperty("unloadurl", unload);
            w.addProperty("podurl", pod);
            w.addProperty("ispod", 1);
            w.addProperty("upimagetime", Store.now());
            if (Json.num(w, "status", -1) == 5) w.addProperty("status", 6);
            return Reply.ok("保存成功", "保存成功");
        });

        // Companies whose waybills may be signed with an electronic receipt.
        r.get("driver/waybill/electronicPod", req -> Reply.ok(store.list("electronicPods")));

        // Makes the electronic receipt of a served waybill as an image and answers its path.
        r.post("driver/waybill/ereceipt", req -> {
            JsonObject w = mine(store, req, "waybillid", "waybillId");
            if (w == null) return Reply.fail("运单不存在");
            if (Json.num(w, "status", -1) < 5) return Reply.fail("运单未送达，不能签收电子回单");
            long company = Json.num(w, "companyid", -1);
            if (store.first("electronicPods", c -> Json.num(c, "companyid", -2) == company) == null) return Reply.fail("该企业未开通电子回单");
            String path = store.putFile("ereceipt-" + Json.str(w, "waybillid") + ".png", "image/png", receiptImage(w));
            w.addProperty("ereceipturl", path);
            return Reply.ok("success", path);
        });

        r.get("driver/container/bind", req -> {
            JsonObject w = mine(store, req, "waybillId");
            if (w == null) return Reply.fail("运单不存在");
            JsonElement c = w.get("containers");
            return Reply.ok(c != null && c.isJsonArray() ? c : new JsonArray());
        });
    }

    private static void detail(Router r, Store store) {
        // Weighed tonnage is asked for on waybills settled by weight (ordertype 1) from pickup to unload.
        r.get("driver/waybill/checkDriverModifyUnit", req -> {
            JsonObject w = mine(store, req, "waybillId", "waybillid");
            if (w == null) return Reply.fail("运单不存在");
            long s = Json.num(w, "status", -1);
            return Reply.ok(Json.num(w, "ordertype", 0) == 1 && Json.num(w, "businesstype", 0) != 5 && s >= 3 && s <= 6);
        });

        // modifyType 1: weighed at pickup, 2: at unload, 3: from the detail page (by the status).
        r.post("driver/waybill/modifyUnit", req -> {
            JsonObject w = mine(store, req, "waybillId");
            if (w == null) return Reply.fail("运单不存在");
            double unit;
            try {
                unit = Double.parseDouble(req.param("ucreditid", "").trim());
            } catch (NumberFormatException e) {
                unit = -1;
            }
            if (!(unit > 0)) return Reply.fail("吨位格式不正确");
            int type = req.intParam("modifyType", 0);
            long s = Json.num(w, "status", -1);
            if (type == 3) type = s == 4 ? 1 : (s == 5 || s == 6) ? 2 : 0;
            if (type == 1) w.addProperty("onshipWeight", unit);
            else if (type == 2) w.addProperty("finishWeight", unit);
            else return Reply.fail("当前状态不能修改吨位");
            return Reply.ok("修改成功", "修改成功");
        });

        // The contract of a taken waybill, as a page served by this stand-in.
        r.post("driver/contract/preview", req -> {
            JsonObject w = mine(store, req, "waybillId", "waybillid");
            if (w == null) return Reply.fail("运单不存在");
            if (Json.num(w, "status", -1) == 0 || Json.num(w, "status", -1) == 1) return Reply.fail("运单未签署合同");
            JsonObject c = store.first("contracts", x -> Json.same(x, "rowid", Json.str(w, "waybillid")));
            String html = "<html><body><h3>运输服务合同</h3><p>运单号：" + Json.str(w, "waybillid") + "</p><p>承运司机："
                    + Json.str(w, "drivername") + "</p><p>托运方：" + Json.str(w, "companyname") + "</p><p>货物："
                    + Json.str(w, "goodsname") + "</p>" + (c == null ? "" : "<p>合同编号：" + Json.str(c, "contractid") + "</p>") + "</body></html>";
            String path = store.putFile("contract-" + Json.str(w, "waybillid") + ".html", "text/html;charset=UTF-8",
                    html.getBytes(StandardCharsets.UTF_8));
            return Reply.ok("success", "http://" + req.header("Host") + "/" + path);
        });

        r.get("hykccompany/uwaybillother/list/{waybillId}", req -> {
            JsonObject w = mine(store, req, "waybillId");
            if (w == null) return Reply.fail("运单不存在");
            JsonArray out = new JsonArray();
            for (JsonObject o : store.where("uwaybillOthers", o -> Json.same(o, "waybillId", Json.str(w, "waybillid")))) out.add(o);
            return Reply.ok(out);
        });

        // Agreeing to an extra fee takes it off the driver's freight.
        r.post("hykccompany/uwaybillother/driverAgree", req -> {
            JsonObject o = store.byId("uwaybillOthers", req.param("id"));
            JsonObject w = o == null ? null : WaybillApi.byWaybillId(store, Json.str(o, "waybillId"));
            if (w == null || !WaybillApi.isMine(w, req)) return Reply.fail("费用不存在");
            if (Json.num(o, "isAgree", 0) == 1) return Reply.fail("该费用已同意");
            o.addProperty("isAgree", 1);
            double pay = Json.dbl(w, "driverprice", 0) - Json.dbl(o, "priceValue", 0);
            w.addProperty("driverprice", Math.round(pay * 100) / 100.0);
            return Reply.ok("处理成功", "处理成功");
        });

        // A virtual number that connects the driver to the shipper of the waybill.
        r.post("hykccompany/matchmakingMixcom/driverToOwnerAxDail", req -> {
            JsonObject w = WaybillApi.byWaybillId(store, req.param("waybillId"));
            if (w == null || !(WaybillApi.isSource(w) || WaybillApi.isMine(w, req))) return Reply.fail("运单不存在");
            if (blank(Json.str(w, "shipperphone"))) return Reply.fail("货主电话为空");
            JsonObject b = store.first("mixcomBindings", m -> Json.same(m, "waybillid", Json.str(w, "waybillid"))
                    && Json.num(m, "_driverId", -1) == req.driverId());
            if (b == null) {
                b = new JsonObject();
                b.addProperty("waybillid", Json.str(w, "waybillid"));
                b.addProperty("_driverId", req.driverId());
                b.addProperty("ownerPhone", Json.str(w, "shipperphone"));
                b.addProperty("number", "170" + String.format("%08d", Long.parseLong(store.randomHex(4), 16) % 100_000_000L));
                b.addProperty("createtime", Store.now());
                store.insert("mixcomBindings", b);
            }
            return Reply.ok("success", Json.str(b, "number"));
        });
    }

    /** Sets a waybill field to an uploaded file's path given in parameter param. */
    private static Reply setUrl(Store store, Request req, String param, String field) {
        JsonObject w = mine(store, req, "id");
        if (w == null) return Reply.fail("运单不存在");
        String path = req.param(param);
        if (blank(path) || store.file(path) == null) return Reply.fail("图片不存在，请重新上传");
        w.addProperty(field, path);
        if (field.equals("pickupurl")) w.addProperty("pickupmsg", "提货照已上传");
        return Reply.ok("保存成功", "保存成功");
    }

    private static boolean blank(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }

    private static String sha1(String s) throws Exception {
        byte[] d = java.security.MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
        return java.util.HexFormat.of().formatHex(d).toUpperCase();
    }

    /** A small PNG whose colour comes from the waybill number (the receipt's stand-in picture). */
    private static byte[] receiptImage(JsonObject w) throws Exception {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 64, 48);
        g.setColor(new Color(String.valueOf(Json.str(w, "waybillid")).hashCode() & 0xFFFFFF));
        g.fillRect(4, 4, 56, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
