// Stand-in for the app's backend (AppApiService): agreeing to a waybill's extra fee from a message.
package server;

import com.google.gson.JsonObject;

/**
 * Extra fees of a waybill live in "waybillOthers" (WaybillOther fields: id, waybillId, priceName,
 * priceValue, isAgree, isShould); a message about one carries its id as waybillOtherId.
 * hykccompany/uwaybillother/driverAgree (JSON {"id"}) marks the fee agreed (isAgree 1) when it is on one
 * of the driver's waybills. The message routes themselves are in DriverApi.
 */
final class MessageApi {
    private MessageApi() {}

    static void install(Router r, BackendServer server) {
        Store store = server.store();

        r.post("hykccompany/uwaybillother/driverAgree", req -> {
            JsonObject fee = store.byId("waybillOthers", req.param("id"));
            JsonObject w = fee == null ? null : WaybillApi.byWaybillId(store, Json.str(fee, "waybillId"));
            if (w == null || !WaybillApi.isMine(w, req)) return Reply.fail("费用信息不存在");
            if (Json.num(fee, "isAgree", 0) == 1) return Reply.fail("该费用已同意");
            fee.addProperty("isAgree", 1);
            fee.addProperty("agreeTime", Store.now());
            return Reply.ok("处理成功", "处理成功");
        });
    }
}
