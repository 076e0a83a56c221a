// Stand-in for the app's backend (AppApiService): sign-in, tokens, SMS codes, registration, version.
package server;

import com.google.gson.JsonObject;

/**
 * auth/oauth/token (grant_type password | refresh_token | mobile), auth/mobile/token/sms…,
 * driver/users/getLock, driver/driver/getLoginSmsCode, driver/driver/register (and reg),
 * driver/version/check, driver/users/lock.
 */
final class AuthApi {
    private AuthApi() {}

    static void install(Router r, BackendServer server) {
        Store store = server.store();

        // Lock state of an account by user name ("9" = cancelled); the app stops before logging in on "9".
        r.open("GET", "driver/users/getLock", req -> {
            JsonObject d = store.driverByMobile(mobileOf(req.param("username", req.param("mobile"))));
            return Reply.ok(d == null ? "0" : Json.str(d, "_lock") == null ? "0" : Json.str(d, "_lock"));
        });

        r.open("POST", "auth/oauth/token", req -> {
            if (!hasClient(req)) return Reply.error(401, "客户端认证失败", "unauthorized_client");
            String grant = req.param("grant_type", "");
            switch (grant) {
                case "password": {
                    JsonObject d = store.driverByMobile(mobileOf(req.param("username")));
                    String pwd = server.passwords().decode(req.param("password"));
                    String own = Json.str(d, "_password");
                    if (d == null || pwd == null || own == null || own.isEmpty() || !own.equals(pwd)) {
                        return Reply.error(400, "用户名或密码错误", "invalid_grant");
                    }
                    return signIn(store, d);
                }
                case "refresh_token": {
                    JsonObject pair = store.refresh(req.param("refresh_token"));
                    return pair == null ? Reply.error(401, "refresh_token 无效或已过期", "invalid_grant") : Reply.raw(pair);
                }
                case "mobile":
                    return smsLogin(store, req);
                default:
                    return Reply.error(400, "不支持的授权类型: " + grant, "unsupported_grant_type");
            }
        });

        // The app's smsLogin path keeps its "{mobile}{code}" text; mobile and code come as query values.
        r.open("POST", "auth/mobile/token/sms*", req -> {
            if (!hasClient(req)) return Reply.error(401, "客户端认证失败", "unauthorized_client");
            return smsLogin(store, req);
        });

        r.open("GET", "driver/driver/getLoginSmsCode", req -> {
            String mobile = mobileOf(req.param("mobile"));
            if (!validMobile(mobile)) return Reply.fail("请输入正确手机号");
            String code = store.newSmsCode(mobile);
            // No text message goes out: the code is only printed to standard output, though the
            // reply tells the app it was sent, so it has to be read from the server's console.
            System.out.println("SMS code for " + mobile + ": " + code);
            return Reply.ok("验证码已发送");
        });

        Router.Handler register = req -> {
            String mobile = mobileOf(req.param("mobile"));
            if (!validMobile(mobile)) return Reply.fail("请输入正确手机号");
            // The code stays valid: the app logs in with the same code right after registering.
            if (!store.checkSmsCode(mobile, req.param("code"), false)) return Reply.fail("验证码错误或已过期");
            if (store.driverByMobile(mobile) != null) return Reply.ok("该手机号已注册");
            JsonObject d = new JsonObject();
            d.addProperty("id", store.nextId("drivers"));
            d.addProperty("mobile", mobile);
            d.addProperty("drivername", "");
            d.addProperty("status", 0);
            d.addProperty("study", false);
            d.addProperty("createtime", Store.now());
            d.addProperty("_password", req.param("password", ""));
            d.addProperty("_lock", "0");
            store.insert("drivers", d);
            return Reply.ok("注册成功");
        };
        r.open("POST", "driver/driver/register", register);
        r.open("POST", "driver/driver/reg", register);

        r.open("GET", "driver/version/check", req -> {
            JsonObject v = store.object("version").deepCopy();
            String current = req.param("versionName", "0");
            String latest = Json.str(v, "versionName");
            boolean newer = latest != null && compareVersions(latest, current) > 0;
            JsonObject info = new JsonObject();
            info.addProperty("update", newer);
            info.addProperty("force", newer && "true".equals(Json.str(v, "force")));
            info.addProperty("ignore", "true".equals(Json.str(v, "ignore")));
            info.addProperty("versionCode", Json.num(v, "versionCode", 0));
            info.addProperty("versionName", latest == null ? current : latest);
            info.addProperty("updateContent", orEmpty(Json.str(v, "updateContent")));
            String url = orEmpty(Json.str(v, "downloadUrl"));
            info.addProperty("downloadUrl", url.isEmpty() || url.contains("://") ? url : server.url() + url.replaceFirst("^/", ""));
            info.addProperty("size", Json.num(v, "size", 0));
            return Reply.ok(info);
        });

        // Account cancellation (with the driver's valid code): the account is locked ("9") and its tokens end.
        r.post("driver/users/lock", req -> {
            if (!SettingsApi.checkCode(store, req, req.param("code"))) return Reply.fail("验证码错误或已过期");
            req.driver().addProperty("_lock", "9");
            store.revokeTokens(req.driverId());
            return Reply.ok("账号已注销");
        });
    }

    private static Reply signIn(Store store, JsonObject d) {
        if ("9".equals(Json.str(d, "_lock"))) return Reply.error(400, "用户已注销", "invalid_grant");
        return Reply.raw(store.issueTokens(Json.num(d, "id", 0)));
    }

    private static Reply smsLogin(Store store, Request req) {
        String mobile = mobileOf(req.param("mobile"));
        if (!store.checkSmsCode(mobile, req.param("code"), true)) return Reply.error(400, "验证码错误或已过期", "invalid_grant");
        JsonObject d = store.driverByMobile(mobile);
        if (d == null) return Reply.error(400, "用户不存在，请先注册", "invalid_grant");
        return signIn(store, d);
    }

    /** The app's token requests carry "Authorization: Basic <client>". */
    private static boolean hasClient(Request req) {
        String h = req.header("Authorization");
        // Only the scheme word is checked, case-insensitively after trimming; the client id and
        // secret that follow it are never decoded or compared, so any Basic header passes.
        return h != null && h.trim().regionMatches(true, 0, "Basic ", 0, 6);
    }

    /** The SMS login sends "SMS@<mobile>"; the rest send the number itself. */
    static String mobileOf(String v) {
        if (v == null) return null;
        String s = v.trim();
        int at = s.indexOf('@');
        return at >= 0 ? s.substring(at + 1) : s;
    }

    static boolean validMobile(String m) {
        return m != null && m.matches("1\\d{10}");
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
