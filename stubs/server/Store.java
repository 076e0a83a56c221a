// Stand-in for the app's backend (AppApiService): the in-memory store, seeded from seed.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collections of JSON objects by name ("drivers", "waybills", "cars", "bankCards", "messages", ...),
 * single objects by name ("version", "servicePhone", "settings"), uploaded files, SMS codes and
 * tokens. Keys starting with "_" are server-only (password, lock state, owner ids) and never sent.
 * All methods lock the store; the server runs each request under the same lock, so a test may read
 * or change the store between requests. In the seed, "{today}" / "{today-N}" / "{today+N}" inside a
 * string become that date (yyyy-MM-dd), so "today's" waybills stay today's.
 */
public final class Store {
    public static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern DATE_TEMPLATE = Pattern.compile("\\{today([+-]\\d+)?}");

    /** An uploaded file kept in memory. */
    public record StoredFile(String name, String contentType, byte[] bytes) {}

    record Token(long driverId, long expiresAt) {}

    private final JsonObject root;
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public Store(JsonObject seed) {
        this.root = fill(seed.deepCopy()).getAsJsonObject();
    }

    /** Reads the seed, plus every seed-*.json beside it (their collections are appended). */
    public static Store load(Path seedFile) throws IOException {
        JsonObject seed = Json.parse(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
        Path dir = seedFile.toAbsolutePath().getParent();
        try (java.util.stream.Stream<Path> parts = Files.list(dir)) {
            for (Path part : (Iterable<Path>) parts.filter(f -> f.getFileName().toString().matches("seed-.*\\.json")).sorted()::iterator) {
                for (Map.Entry<String, JsonElement> en : Json.parse(Files.readString(part, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                    JsonElement have = seed.get(en.getKey());
                    if (have != null && have.isJsonArray() && en.getValue().isJsonArray()) have.getAsJsonArray().addAll(en.getValue().getAsJsonArray());
                    else seed.add(en.getKey(), en.getValue());
                }
            }
        }
        return new Store(seed);
    }

    private static JsonElement fill(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(fill(en.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, fill(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = DATE_TEMPLATE.matcher(e.getAsString());
            StringBuilder sb = new StringBuilder();
            boolean any = false;
            while (m.find()) {
                any = true;
                long days = m.group(1) == null ? 0 : Long.parseLong(m.group(1).replace("+", ""));
                m.appendReplacement(sb, LocalDate.now().plusDays(days).format(DAY));
            }
            if (any) {
                m.appendTail(sb);
                return new JsonPrimitive(sb.toString());
            }
        }
        return e;
    }

    // ---- collections -------------------------------------------------------------------------

    /** The live array of a collection (created empty when absent). */
    public synchronized JsonArray list(String name) {
        JsonElement e = root.get(name);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            root.add(name, e);
        }
        return e.getAsJsonArray();
    }

    /** The live objects of a collection, in store order. */
    public synchronized List<JsonObject> all(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(name)) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    public synchronized List<JsonObject> where(String name, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(name)) if (test.test(o)) out.add(o);
        return out;
    }

    public synchronized JsonObject first(String name, Predicate<JsonObject> test) {
        for (JsonObject o : all(name)) if (test.test(o)) return o;
        return null;
    }

    /** The first object whose field equals value (numbers compared by value). */
    public synchronized JsonObject find(String name, String field, Object value) {
        String v = value == null ? null : String.valueOf(value);
        return first(name, o -> Json.same(o, field, v));
    }

    public synchronized JsonObject byId(String name, Object id) {
        return find(name, "id", id);
    }

    /** Adds an object; without an "id" it gets the next free number. Returns the stored object. */
    public synchronized JsonObject insert(String name, JsonObject obj) {
        if (!obj.has("id") || obj.get("id").isJsonNull()) obj.addProperty("id", nextId(name));
        list(name).add(obj);
        return obj;
    }

    public synchronized long nextId(String name) {
        long max = 0;
        for (JsonObject o : all(name)) max = Math.max(max, Json.num(o, "id", 0));
        return max + 1;
    }

    /** Removes matching objects; returns how many went. */
    public synchronized int removeIf(String name, Predicate<JsonObject> test) {
        JsonArray a = list(name);
        int n = 0;
        for (int i = a.size() - 1; i >= 0; i--) {
            if (a.get(i).isJsonObject() && test.test(a.get(i).getAsJsonObject())) {
                a.remove(i);
                n++;
            }
        }
        return n;
    }

    /** A single named object ("version", "servicePhone", "settings"), created empty when absent. */
    public synchronized JsonObject object(String name) {
        JsonElement e = root.get(name);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            root.add(name, e);
        }
        return e.getAsJsonObject();
    }

    /** A copy of the whole store as JSON. */
    public synchronized JsonObject snapshot() {
        return root.deepCopy();
    }

    // ---- drivers -----------------------------------------------------------------------------

    public synchronized JsonObject driver(long id) {
        return byId("drivers", id);
    }

    public synchronized JsonObject driverByMobile(String mobile) {
        return find("drivers", "mobile", mobile);
    }

    /** A waybill by its number (waybillid) or numeric id. */
    public synchronized JsonObject waybill(String waybillIdOrId) {
        JsonObject w = find("waybills", "waybillid", waybillIdOrId);
        return w != null ? w : byId("waybills", waybillIdOrId);
    }

    // ---- settings ----------------------------------------------------------------------------

    /** System property "jalnovan.server.KEY", else the seed's settings.KEY, else dflt. */
    public synchronized String setting(String key, String dflt) {
        String p = System.getProperty("jalnovan.server." + key);
        if (p != null && !p.isEmpty()) return p;
        String s = Json.str(object("settings"), key);
        return s == null || s.isEmpty() ? dflt : s;
    }

    public long settingLong(String key, long dflt) {
        try {
            return Long.parseLong(setting(key, String.valueOf(dflt)).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    // ---- files -------------------------------------------------------------------------------

    /** Keeps an upload and returns its path ("files/<id>.<ext>"), served back by GET. */
    public synchronized String putFile(String originalName, String contentType, byte[] bytes) {
        String ext = "";
        if (originalName != null && originalName.lastIndexOf('.') > 0) {
            ext = originalName.substring(originalName.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "");
        }
        String path = "files/" + randomHex(8) + ext;
        files.put(path, new StoredFile(originalName, contentType == null ? "application/octet-stream" : contentType, bytes));
        return path;
    }

    /** An upload by the path putFile gave (a leading "/" or a full URL to this server also works). */
    public synchronized StoredFile file(String path) {
        if (path == null) return null;
        int i = path.indexOf("files/");
        return i < 0 ? null : files.get(path.substring(i));
    }

    public synchronized Map<String, StoredFile> files() {
        return new LinkedHashMap<>(files);
    }

    // ---- SMS codes ---------------------------------------------------------------------------

    /** Makes, keeps and returns a random 6-digit code for a mobile, valid for smsTtlSeconds. */
    public synchronized String newSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        long ttl = settingLong("smsTtlSeconds", 300);
        smsCodes.put(mobile, new String[] {code, String.valueOf(System.currentTimeMillis() + ttl * 1000)});
        return code;
    }

    /** The last code made for a mobile, or null. */
    public synchronized String smsCode(String mobile) {
        String[] c = smsCodes.get(mobile);
        return c == null ? null : c[0];
    }

    /** True when code is the mobile's current, unexpired code; consume=true uses it up. */
    public synchronized boolean checkSmsCode(String mobile, String code, boolean consume) {
        String[] c = smsCodes.get(mobile);
        if (c == null || code == null || !c[0].equals(code.trim())) return false;
        if (System.currentTimeMillis() > Long.parseLong(c[1])) {
            smsCodes.remove(mobile);
            return false;
        }
        if (consume) smsCodes.remove(mobile);
        return true;
    }

    // ---- tokens ------------------------------------------------------------------------------

    /** Issues a new access/refresh pair: {access_token, refresh_token, token_type, expires_in, scope, ...}. */
    public synchronized JsonObject issueTokens(long driverId) {
        long ttl = settingLong("tokenTtlSeconds", 43200);
        long refreshTtl = settingLong("refreshTtlSeconds", 7 * 24 * 3600);
        long now = System.currentTimeMillis();
        String access = randomHex(16);
        String refresh = randomHex(16);
        accessTokens.put(access, new Token(driverId, now + ttl * 1000));
        refreshTokens.put(refresh, new Token(driverId, now + refreshTtl * 1000));
        JsonObject d = driver(driverId);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("token_type", "bearer");
        o.addProperty("refresh_token", refresh);
        o.addProperty("expires_in", ttl);
        o.addProperty("scope", "server");
        o.addProperty("user_id", driverId);
        o.addProperty("username", Json.str(d, "mobile"));
        return o;
    }

    /** The driver id for a live access token, or -1. */
    public synchronized long driverForToken(String access) {
        Token t = access == null ? null : accessTokens.get(access);
        if (t == null) return -1;
        if (System.currentTimeMillis() > t.expiresAt()) {
            accessTokens.remove(access);
            return -1;
        }
        return t.driverId();
    }

    /** Trades a live refresh token for a new pair (the old refresh token is used up), or null. */
    public synchronized JsonObject refresh(String refresh) {
        Token t = refresh == null ? null : refreshTokens.remove(refresh);
        if (t == null || System.currentTimeMillis() > t.expiresAt() || driver(t.driverId()) == null) return null;
        return issueTokens(t.driverId());
    }

    /** Ends every token of a driver (log-out elsewhere, account lock). */
    public synchronized void revokeTokens(long driverId) {
        accessTokens.values().removeIf(t -> t.driverId() == driverId);
        refreshTokens.values().removeIf(t -> t.driverId() == driverId);
    }

    /** Lets every access token run out now (refresh tokens stay), as after the token lifetime. */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
    }

    // ---- helpers -----------------------------------------------------------------------------

    public String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    public static String now() {
        return LocalDateTime.now().format(TIME);
    }

    public static String today() {
        return LocalDate.now().format(DAY);
    }
}
