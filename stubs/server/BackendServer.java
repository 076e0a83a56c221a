// Stand-in for the app's backend (AppApiService): a small HTTP server on 127.0.0.1 with state in memory.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start with {@link #start(int)} (0 = a free port); {@link #url()} is the base URL to give the app
 * (Cons.WEBSERVICE_URL); {@link #store()} reads and changes the state; {@link #stop()} ends it.
 * The seed is read from the file named by system property {@code jalnovan.server.seed} (default
 * {@code stubs/server/seed.json}, relative to the working directory).
 * <p>
 * Answers follow the app's parsing: {"code":0,"msg":...,"data":...} for success and code 1 with a
 * msg for a refused request (HTTP 200); token endpoints answer the OAuth token object, or HTTP 400
 * with {"code":1,"msg":...} for wrong credentials; protected routes answer HTTP 401 without a live
 * "Authorization: bearer &lt;token&gt;", which makes the app refresh its token.
 */
public final class BackendServer {
    public static final String SEED_PROPERTY = "jalnovan.server.seed";

    private final Store store;
    private final Router router = new Router();
    private final HttpServer http;
    private final ExecutorService pool;
    private final PasswordCodec passwords;

    private BackendServer(int port, Store store) throws IOException {
        this.store = store;
        this.passwords = new PasswordCodec(store.setting("passwordKey", ""));
        AuthApi.install(router, this);
        DriverApi.install(router, this);
        WaybillApi.install(router, this);
        CarApi.install(router, this);
        WaybillJobsApi.install(router, this);
        FileApi.install(router, this);
        BackgroundApi.install(router, this);
        SettingsApi.install(router, this);
        PartyApi.install(router, this);
        WalletApi.install(router, this);
        SourceApi.install(router, this);
        LibraryApi.install(router, this);
        LibraryWaybillApi.install(router, this);
        LibraryMiscApi.install(router, this);
        LibrarySourceApi.install(router, this);
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed named by jalnovan.server.seed. */
    public static BackendServer start(int port) throws IOException {
        return start(port, Path.of(System.getProperty(SEED_PROPERTY, "stubs/server/seed.json")));
    }

    public static BackendServer start(int port, Path seed) throws IOException {
        return new BackendServer(port, Store.load(seed));
    }

    /** Starts on a given store (e.g. one a test built). */
    public static BackendServer start(int port, Store store) throws IOException {
        return new BackendServer(port, store);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:&lt;port&gt;/" */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public Store store() {
        return store;
    }

    /** The route table; tests or later work may add routes. */
    public Router router() {
        return router;
    }

    /** The app's password scheme with the configured key. */
    public PasswordCodec passwords() {
        return passwords;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Starts on the port in args[0] (default 8080; 0 = free port), prints the URL and blocks. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = start(port);
        System.out.println("Backend stand-in at " + s.url());
        Thread.currentThread().join();
    }

    // ---- dispatch ----------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            Request req = new Request(ex.getRequestMethod(), ex.getRequestURI().getRawPath(),
                    ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body);
            reply = dispatch(req);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "服务器内部错误: " + e, null);
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType());
        // One answer per connection: a client never reuses a connection this server has meanwhile
        // closed as idle (that lost requests with "unexpected end of stream").
        ex.getResponseHeaders().set("Connection", "close");
        byte[] out = reply.body();
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status(), head || out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) os.write(out);
        }
    }

    Reply dispatch(Request req) throws Exception {
        Router.Match m = router.match(req.method, req.path);
        if (m == null) {
            return router.knowsPath(req.path)
                    ? Reply.error(405, "Method Not Allowed", null)
                    : Reply.error(404, "Not Found: " + req.path, null);
        }
        req.pathVars.putAll(m.vars());
        synchronized (store) {
            if (!m.route().open()) {
                String token = bearer(req.header("Authorization"));
                long id = store.driverForToken(token);
                if (id < 0 || store.driver(id) == null) {
                    return Reply.error(401, "用户凭证已过期，请重新登录", "invalid_token");
                }
                req.token = token;
                req.driver = store.driver(id);
            }
            return m.route().handler().handle(req);
        }
    }

    static String bearer(String header) {
        if (header == null) return null;
        String h = header.trim();
        if (h.toLowerCase(Locale.ROOT).startsWith("bearer ")) return h.substring(7).trim();
        return null;
    }
}
