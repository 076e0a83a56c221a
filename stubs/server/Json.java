// Stand-in for the app's backend (AppApiService): JSON helpers shared by the endpoints.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/** Answer envelopes in the app's ResponseEntity shape (code/msg/data), paging, field access. */
public final class Json {
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Json() {}

    /** {"code":0,"msg":"success","data":data}; keys starting with "_" are server-only and left out. */
    public static JsonObject ok(Object data) {
        return envelope(0, "success", data);
    }

    /** {"code":1,"msg":msg,"data":null}: the app shows msg for any code other than 0. */
    public static JsonObject fail(String msg) {
        return envelope(1, msg, null);
    }

    public static JsonObject envelope(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", tree(data));
        return o;
    }

    /** Any value as a JSON tree, with server-only ("_"-prefixed) keys removed from copies of objects. */
    public static JsonElement tree(Object data) {
        if (data == null) return JsonNull.INSTANCE;
        JsonElement e = data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data);
        return strip(e);
    }

    private static JsonElement strip(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (!en.getKey().startsWith("_")) out.add(en.getKey(), strip(en.getValue()));
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(strip(x));
            return out;
        }
        return e;
    }

    /**
     * One page of a list in the paged shape the app's *Records models read:
     * {"records":[...],"total":n,"size":s,"current":c,"pages":p}. current starts at 1.
     */
    public static JsonObject page(List<? extends JsonElement> all, int current, int size) {
        if (size <= 0) size = 10;
        if (current <= 0) current = 1;
        int total = all.size();
        int from = Math.min((current - 1) * size, total);
        int to = Math.min(from + size, total);
        JsonArray records = new JsonArray();
        for (JsonElement e : all.subList(from, to)) records.add(e);
        JsonObject o = new JsonObject();
        o.add("records", records);
        o.addProperty("total", total);
        o.addProperty("size", size);
        o.addProperty("current", current);
        o.addProperty("pages", (total + size - 1) / size);
        return o;
    }

    public static JsonElement parse(String text) {
        return JsonParser.parseString(text);
    }

    /** A field as text, or null when absent or JSON null. */
    public static String str(JsonObject o, String field) {
        if (o == null) return null;
        JsonElement e = o.get(field);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static long num(JsonObject o, String field, long dflt) {
        String s = str(o, field);
        if (s == null || s.isEmpty()) return dflt;
        try {
            return new BigDecimal(s).longValue();
        } catch (NumberFormatException ex) {
            return dflt;
        }
    }

    public static double dbl(JsonObject o, String field, double dflt) {
        String s = str(o, field);
        if (s == null || s.isEmpty()) return dflt;
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException ex) {
            return dflt;
        }
    }

    /** True when the field's value equals the given text, comparing numbers by value (1 == "1" == 1.0). */
    public static boolean same(JsonObject o, String field, String value) {
        String s = str(o, field);
        if (s == null || value == null) return s == null && value == null;
        if (s.equals(value)) return true;
        try {
            return new BigDecimal(s).compareTo(new BigDecimal(value)) == 0;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
}
