// Stand-in for the vendor's Ixnevio backend (not available here): one loopback server that answers the
// plugin's account, credit, help, invite, Z3-download and telemetry calls over HTTP, and the telemetry
// gRPC service (TelemetryGrpcService + standard health service), in the forms the plugin's callers read.
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.protobuf.services.HealthStatusManager;
import io.grpc.health.v1.HealthCheckResponse.ServingStatus;
import ai.ixnevio.common.telemetry.route.TelemetryGrpcServiceGrpc;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Start with {@link #main} (ports 18765/18766, {@code --http-port N --grpc-port N --data-dir DIR}, 0 = free
 * port) or in-process with {@link #start(int, int)}; the returned handle gives the bound ports, what was
 * recorded and {@link #stop()}. Help requests are stored under system property {@value #DATA_DIR_PROPERTY}
 * (or {@code --data-dir}), by default a new temp dir.
 */
public final class BackendStandIn {
    public static final int DEFAULT_HTTP_PORT = 18765;
    public static final int DEFAULT_GRPC_PORT = 18766;
    public static final String DATA_DIR_PROPERTY = "ixnevio.backend.dataDir";

    private final Recorded recorded = new Recorded();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final HttpServer http;
    private final Server grpc;
    private final Path dataDir;
    private final Accounts accounts;
    private final Z3Libraries z3 = new Z3Libraries();
    private final Telemetry telemetry = new Telemetry(recorded);
    private final HelpRequests help;

    private BackendStandIn(int httpPort, int grpcPort, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 50);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        accounts = new Accounts(recorded, "http://127.0.0.1:" + http.getAddress().getPort());
        help = new HelpRequests(recorded, accounts, dataDir);
        HealthStatusManager health = new HealthStatusManager();
        health.setStatus("", ServingStatus.SERVING);
        health.setStatus(TelemetryGrpcServiceGrpc.SERVICE_NAME, ServingStatus.SERVING);
        grpc = NettyServerBuilder.forAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), grpcPort))
                .addService(telemetry.grpcService()).addService(health.getHealthService()).build();
        http.start();
        try {
            grpc.start();
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        log("listening: http://127.0.0.1:" + httpPort() + " grpc 127.0.0.1:" + grpcPort() + " data " + dataDir);
    }

    /** Starts both servers on loopback (0 = a free port); help requests go under the data-dir property or a temp dir. */
    public static BackendStandIn start(int httpPort, int grpcPort) throws IOException {
        String dir = System.getProperty(DATA_DIR_PROPERTY);
        return new BackendStandIn(httpPort, grpcPort,
                dir != null ? Paths.get(dir) : Files.createTempDirectory("ixnevio-backend-"));
    }

    public static void main(String[] args) throws Exception {
        int httpPort = DEFAULT_HTTP_PORT, grpcPort = DEFAULT_GRPC_PORT;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--http-port" -> httpPort = Integer.parseInt(args[i + 1]);
                case "--grpc-port" -> grpcPort = Integer.parseInt(args[i + 1]);
                case "--data-dir" -> System.setProperty(DATA_DIR_PROPERTY, args[i + 1]);
                default -> throw new IllegalArgumentException("unknown option " + args[i]
                        + " (use --http-port N --grpc-port N --data-dir DIR)");
            }
        }
        BackendStandIn server = start(httpPort, grpcPort);
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            stopped.countDown();
        }));
        stopped.await();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int grpcPort() {
        return grpc.getPort();
    }

    public Path dataDir() {
        return dataDir;
    }

    public Recorded recorded() {
        return recorded;
    }

    public void stop() {
        http.stop(0);
        grpc.shutdownNow();
        try {
            grpc.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        pool.shutdownNow();
        log("stopped");
    }

    private Reply route(Req q) throws IOException {
        String p = q.path();
        boolean get = q.method().equals("GET"), post = q.method().equals("POST");
        if (post && p.equals("/auth/email/login")) return accounts.emailLogin(q.json());
        if (get && p.equals("/auth/email/confirm")) return accounts.confirmEmail(q.query().get("accessCode"));
        if (post && p.equals("/auth/email/refresh")) return accounts.emailRefresh(q.json());
        if (post && p.equals("/auth/token")) return accounts.tokenFromCode(q.json());
        if (post && p.equals("/auth/refresh-token")) return accounts.refresh(q.json());
        if (get && p.startsWith("/oauth/")) return accounts.oauthStart(p.substring(7), q.rawQuery());
        if (get && p.startsWith("/auth/complete/")) return accounts.oauthPage(true, p.substring(15));
        if (get && p.startsWith("/auth/failure/")) return accounts.oauthPage(false, p.substring(14));
        if (post && p.equals("/user/invite")) return accounts.invite(q.json(), q.bearer());
        if (get && p.equals("/user/usage-statistics")) return accounts.usageStatistics(q.bearer());
        if (get && p.equals("/license/check")) return accounts.licenseCheck(q.bearer());
        if (post && p.equals("/help/request")) return help.store(q);
        if (get && p.startsWith("/storage/")) return z3.storageObject(q.rawPath().substring(9), false);
        if (get && p.startsWith("/storage-metadata/")) return z3.storageObject(q.rawPath().substring(18), true);
        if (get && p.equals("/z3/download")) return z3.download(q.query(), false);
        if (get && p.equals("/z3/checksum")) return z3.download(q.query(), true);
        if (post && p.equals("/telemetry/publish")) return telemetry.publish(q.body());
        // The plugin's documentation links point here: a page naming the topic asked for.
        if (get && p.startsWith("/docs/")) return Reply.html(200, "Documentation", "Documentation: " + p.substring(6), "docs");
        return Reply.json(404, Reply.message("no such endpoint: " + q.method() + " " + p), "unknown endpoint");
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = route(Req.of(ex));
        } catch (Exception e) {
            r = Reply.json(400, Reply.message(String.valueOf(e)), "failed: " + e);
        }
        recorded.requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + r.status());
        log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + r.status() + " " + r.note());
        r.headers().forEach(ex.getResponseHeaders()::set);
        if (r.type() != null) ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
        if (r.body().length > 0) ex.getResponseBody().write(r.body());
        ex.close();
    }

    static void log(String line) {
        System.out.println("[backend " + LocalTime.now().truncatedTo(ChronoUnit.MILLIS) + "] " + line);
    }

    /** An HTTP request as the handlers need it. */
    record Req(String method, String path, String rawPath, String rawQuery, Map<String, String> query, Headers headers,
               byte[] body) {
        static Req of(HttpExchange ex) throws IOException {
            String rawQuery = ex.getRequestURI().getRawQuery();
            Map<String, String> query = new LinkedHashMap<>();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) query.putIfAbsent(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
            return new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawPath(),
                    rawQuery, query, ex.getRequestHeaders(), ex.getRequestBody().readAllBytes());
        }

        JsonObject json() {
            JsonReader reader = new JsonReader(new StringReader(new String(body, StandardCharsets.UTF_8)));
            reader.setLenient(true);
            JsonElement e = JsonParser.parseReader(reader);
            if (!e.isJsonObject()) throw new IllegalArgumentException("body is not a JSON object");
            return e.getAsJsonObject();
        }

        String bearer() {
            String auth = headers.getFirst("Authorization");
            return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** An HTTP answer plus the note logged with it. */
    record Reply(int status, String type, byte[] body, Map<String, String> headers, String note) {
        static Reply json(int status, JsonObject body, String note) {
            return new Reply(status, "application/json; charset=utf-8",
                    body.toString().getBytes(StandardCharsets.UTF_8), Map.of(), note);
        }

        static Reply html(int status, String title, String text, String note) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><p>" + text + "</p></body></html>";
            return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), Map.of(), note);
        }

        static Reply redirect(String location, String note) {
            return new Reply(302, null, new byte[0], Map.of("Location", location), note);
        }

        static JsonObject message(String text) {
            JsonObject o = new JsonObject();
            o.addProperty("message", text);
            return o;
        }
    }
}
