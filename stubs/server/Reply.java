// Stand-in for the app's backend (AppApiService): an HTTP answer.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/** Status, content type and body bytes. JSON answers go through {@link Json#tree} (no "_" keys). */
public record Reply(int status, String contentType, byte[] body) {
    public static Reply json(int status, JsonElement json) {
        return new Reply(status, "application/json;charset=UTF-8",
                Json.GSON.toJson(Json.tree(json)).getBytes(StandardCharsets.UTF_8));
    }

    /** 200 with {"code":0,"msg":"success","data":data}. */
    public static Reply ok(Object data) {
        return json(200, Json.ok(data));
    }

    /** 200 with {"code":0,"msg":msg,"data":data}, for answers whose msg the app shows. */
    public static Reply ok(String msg, Object data) {
        return json(200, Json.envelope(0, msg, data));
    }

    /** 200 with {"code":1,"msg":msg,"data":null}: the app's failure check (code != 0) shows msg. */
    public static Reply fail(String msg) {
        return json(200, Json.fail(msg));
    }

    /** A non-2xx status whose body is {"code":1,"msg":msg,"data":data}. */
    public static Reply error(int status, String msg, Object data) {
        return json(status, Json.envelope(1, msg, data));
    }

    public static Reply raw(JsonObject json) {
        return json(200, json);
    }

    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }
}
