// Stand-in for the app's backend (AppApiService): the route table (method + path pattern -> handler).
package server;

import java.util.ArrayList;
import java.util.List;

/**
 * Patterns are paths without a leading slash, split on "/". A segment "{name}" takes one segment
 * into a path variable; a segment ending in "*" matches any segment starting with what comes before
 * it ("sms*"); a last segment "**" matches the rest. Routes are protected (need a valid bearer token)
 * unless added with {@link #open}. The first matching route wins.
 */
public final class Router {
    @FunctionalInterface
    public interface Handler {
        Reply handle(Request req) throws Exception;
    }

    record Route(String method, String[] segs, boolean open, Handler handler) {}

    record Match(Route route, java.util.Map<String, String> vars) {}

    private final List<Route> routes = new ArrayList<>();

    public Router get(String pattern, Handler h) { return add("GET", pattern, false, h); }

    public Router post(String pattern, Handler h) { return add("POST", pattern, false, h); }

    public Router put(String pattern, Handler h) { return add("PUT", pattern, false, h); }

    public Router delete(String pattern, Handler h) { return add("DELETE", pattern, false, h); }

    /** A route any caller may use, without a token. method "*" matches every method. */
    public Router open(String method, String pattern, Handler h) { return add(method, pattern, true, h); }

    public synchronized Router add(String method, String pattern, boolean open, Handler h) {
        String p = pattern.startsWith("/") ? pattern.substring(1) : pattern;
        routes.add(new Route(method, p.split("/"), open, h));
        return this;
    }

    /** The route for a request, or null. A path known under another method still gives null. */
    synchronized Match match(String method, String path) {
        String[] segs = path.split("/");
        for (Route r : routes) {
            if (!r.method.equals("*") && !r.method.equalsIgnoreCase(method)) continue;
            java.util.Map<String, String> vars = new java.util.LinkedHashMap<>();
            if (matches(r.segs, segs, vars)) return new Match(r, vars);
        }
        return null;
    }

    synchronized boolean knowsPath(String path) {
        String[] segs = path.split("/");
        for (Route r : routes) if (matches(r.segs, segs, new java.util.HashMap<>())) return true;
        return false;
    }

    private static boolean matches(String[] pat, String[] segs, java.util.Map<String, String> vars) {
        for (int i = 0; i < pat.length; i++) {
            String p = pat[i];
            if (p.equals("**")) return true;
            if (i >= segs.length) return false;
            String s = segs[i];
            if (p.startsWith("{") && p.endsWith("}")) {
                vars.put(p.substring(1, p.length() - 1), s);
            } else if (p.endsWith("*")) {
                if (!s.startsWith(p.substring(0, p.length() - 1))) return false;
            } else if (!p.equals(s)) {
                return false;
            }
        }
        return pat.length == segs.length;
    }
}
