// Stand-in for the app's backend (AppApiService): one parsed HTTP request.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Method, path (no leading slash, URL-decoded), query and form fields, a JSON body, multipart parts,
 * headers, the path variables of the matched route and, on protected routes, the signed-in driver.
 */
public final class Request {
    /** One part of a multipart/form-data body. */
    public record Part(String name, String filename, String contentType, byte[] bytes) {}

    public final String method;
    public final String path;
    public final Headers headers;
    public final byte[] body;
    private final Map<String, String> query;
    private final Map<String, String> form = new LinkedHashMap<>();
    private final List<Part> parts = new ArrayList<>();
    private JsonElement json;
    final Map<String, String> pathVars = new LinkedHashMap<>();
    JsonObject driver;
    String token;

    Request(String method, String rawPath, String rawQuery, Headers headers, byte[] body) {
        this.method = method;
        String p = decode(rawPath == null ? "" : rawPath);
        while (p.startsWith("/")) p = p.substring(1);
        this.path = p;
        this.headers = headers;
        this.body = body;
        this.query = parseQuery(rawQuery);
        String type = header("Content-Type");
        String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            form.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
        } else if (lower.startsWith("multipart/")) {
            parts.addAll(Multipart.parse(type, body));
            for (Part part : parts) {
                if (part.filename() == null) form.put(part.name(), new String(part.bytes(), StandardCharsets.UTF_8));
            }
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                try {
                    json = Json.parse(text);
                } catch (RuntimeException ignored) {
                    json = null;
                }
            }
        }
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    /**
     * A request value by name, looked up in the path variables, the query string, form fields and
     * the top level of a JSON object body, in that order; null when absent.
     */
    public String param(String name) {
        if (pathVars.containsKey(name)) return pathVars.get(name);
        if (query.containsKey(name)) return query.get(name);
        if (form.containsKey(name)) return form.get(name);
        if (json != null && json.isJsonObject()) return Json.str(json.getAsJsonObject(), name);
        return null;
    }

    public String param(String name, String dflt) {
        String v = param(name);
        return v == null || v.isEmpty() ? dflt : v;
    }

    public int intParam(String name, int dflt) {
        try {
            return Integer.parseInt(param(name, String.valueOf(dflt)).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** All request values (query, form fields, JSON object body) as one map; later sources win. */
    public Map<String, String> params() {
        Map<String, String> all = new LinkedHashMap<>(query);
        all.putAll(form);
        if (json != null && json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                all.put(e.getKey(), Json.str(json.getAsJsonObject(), e.getKey()));
            }
        }
        all.putAll(pathVars);
        return all;
    }

    public JsonElement json() {
        return json;
    }

    public List<Part> parts() {
        return Collections.unmodifiableList(parts);
    }

    /** The first uploaded file part (a part with a filename), or null. */
    public Part file() {
        for (Part p : parts) if (p.filename() != null) return p;
        return null;
    }

    /** The signed-in driver on protected routes (the store's own object, changes stick). */
    public JsonObject driver() {
        return driver;
    }

    public long driverId() {
        return Json.num(driver, "id", 0);
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(decodeForm(k), decodeForm(v));
        }
        return m;
    }

    private static String decodeForm(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String decode(String s) {
        return decodeForm(s.replace("+", "%2B"));
    }
}
