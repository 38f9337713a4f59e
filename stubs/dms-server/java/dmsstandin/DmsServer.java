/*
 * Stand-in for the dealer's DMS server, written for tests and local runs.
 * It is not the real server: it serves a few operations from seed.json and keeps its state in memory.
 */
package dmsstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP server on 127.0.0.1 that answers like the dealer's DMS server for the operations registered
 * in {@link SessionRoutes}, {@link DescontoRoutes} and {@link UpdateRoutes}.
 *
 * <pre>
 *   DmsServer server = DmsServer.start(0);          // 0 = any free port
 *   String base = "http://127.0.0.1:" + server.port();
 *   ...
 *   server.stop();
 * </pre>
 *
 * Routing is by path only (the host of an absolute URI or of the Host header is ignored, so
 * requests for fixed hosts sent through http.proxyHost land here too). Literal path segments match
 * case-insensitively, so /LinxDMS and /LinxDms are the same, and empty segments are ignored.
 * "{name}" in a pattern matches one segment, read back with {@link Request#var(String)}.
 * To serve another operation, add a {@link #route} call in one of the *Routes classes. Several
 * areas may serve one operation: a handler answers null to a request that is not its own (an O.S.
 * or file it doesn't hold) and the next route registered for it answers.
 */
public final class DmsServer {

    /** Default seed file, relative to the working directory (the project root). */
    public static final String DEFAULT_SEED = "stubs/dms-server/seed.json";
    /** System property that overrides the seed file path. */
    public static final String SEED_PROPERTY = "dms.seed";

    /** Answers one request. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final boolean envelope;
        final boolean needsToken;
        final Handler handler;

        Route(String method, String pattern, boolean envelope, boolean needsToken, Handler handler) {
            this.method = method;
            this.segments = split(pattern);
            this.envelope = envelope;
            this.needsToken = needsToken;
            this.handler = handler;
        }

        /** Path variables when the path matches, otherwise null. */
        Map<String, String> match(String[] path) {
            if (path.length != segments.length) return null;
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < path.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("}")) vars.put(s.substring(1, s.length() - 1), path[i]);
                else if (!s.equalsIgnoreCase(path[i])) return null;
            }
            return vars;
        }
    }

    private final Store store;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService executor;

    private DmsServer(Store store) {
        this.store = store;
        SessionRoutes.register(this);
        DescontoRoutes.register(this);
        ValorizacaoRoutes.register(this);
        UpdateRoutes.register(this);
        CheckinRoutes.register(this);
        CheckinEvidenciaRoutes.register(this);
        CheckinSolicitacaoRoutes.register(this);
        CheckinOsRoutes.register(this);
        VendasRoutes.register(this);
        OutrosRoutes.register(this);
        EncerramentoRoutes.register(this);
        FichaRoutes.register(this);
        OficinaRoutes.register(this);
    }

    /** Starts on 127.0.0.1 with the default seed (system property dms.seed, else stubs/dms-server/seed.json). */
    public static DmsServer start(int port) throws IOException {
        return start(port, defaultSeed());
    }

    /** Starts on 127.0.0.1 with the given seed file; port 0 picks any free port. */
    public static DmsServer start(int port, Path seed) throws IOException {
        DmsServer server = new DmsServer(Store.load(seed));
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "dms-standin");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::dispatch);
        server.http.start();
        return server;
    }

    public static Path defaultSeed() throws IOException {
        String property = System.getProperty(SEED_PROPERTY);
        Path seed = Paths.get(property != null && !property.isEmpty() ? property : DEFAULT_SEED);
        if (!Files.isRegularFile(seed)) {
            throw new IOException("Seed file not found: " + seed.toAbsolutePath()
                    + " (set -D" + SEED_PROPERTY + "=<path> or run from the project root)");
        }
        return seed;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>", what the app calls the base URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    /** Read access to the in-memory state, for tests that want to look at what calls saved. */
    public Store store() {
        return store;
    }

    /**
     * Registers a route. envelope: errors are answered as HTTP 200 with the
     * {"Resposta":{"Erro","Mensagens"}} envelope (the /Services operations); otherwise as HTTP
     * 4xx/5xx. needsToken: when the seed's Token.ExigirNasOperacoes is true the request must carry
     * "Authorization: &lt;token_type&gt; &lt;access_token&gt;" of an unexpired token.
     */
    public void route(String method, String pattern, boolean envelope, boolean needsToken, Handler handler) {
        Route route = new Route(method, pattern, envelope, needsToken, handler);
        routes.add(route);
    }

    private void dispatch(HttpExchange exchange) {
        String method = exchange.getRequestMethod();
        String rawPath = path(exchange.getRequestURI());
        Reply reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String[] path = split(rawPath);
            reply = null;
            boolean pathKnown = false;
            for (Route r : routes) {
                Map<String, String> m = r.match(path);
                if (m == null) continue;
                pathKnown = true;
                if (r.method.equalsIgnoreCase(method)) {
                    reply = handle(r, new Request(exchange, rawPath, m, body));
                    if (reply != null) break;
                }
            }
            if (reply == null) {
                reply = pathKnown
                        ? Reply.failure(404, "Não encontrado pelo servidor substituto: " + method + " " + rawPath)
                        : Reply.failure(404, "Operação não atendida pelo servidor substituto: " + method + " " + rawPath);
            }
        } catch (IOException e) {
            reply = Reply.failure(500, "Falha ao ler a requisição: " + e.getMessage());
        }
        send(exchange, reply);
        System.err.println("[dms-standin] " + method + " " + exchange.getRequestURI() + " -> " + reply.status);
    }

    private Reply handle(Route route, Request request) {
        try {
            if (route.needsToken && store.tokenRequired() && store.tokenOwner(request.header("Authorization")) == null) {
                String msg = "Token de acesso ausente, inválido ou expirado.";
                return route.envelope ? Reply.error(2090, msg, null) : Reply.failure(401, msg);
            }
            return route.handler.handle(request);
        } catch (Request.BadRequest e) {
            return route.envelope ? Reply.error(2099, "Requisição inválida: " + e.getMessage(), null)
                    : Reply.failure(400, "Requisição inválida: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            String msg = "Erro no servidor substituto: " + e;
            return route.envelope ? Reply.error(7000, msg, null) : Reply.failure(500, msg);
        }
    }

    private static void send(HttpExchange exchange, Reply reply) {
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } catch (IOException e) {
            System.err.println("[dms-standin] could not answer: " + e);
        } finally {
            exchange.close();
        }
    }

    /**
     * The path of the request target. An absolute URI ("POST http://host/path", as sent through
     * http.proxyHost) gives its path; a target starting with "//" is all path (URI would read its
     * first segment as a host).
     */
    private static String path(URI uri) {
        String raw = uri.getScheme() != null ? uri.getRawPath() : uri.toString();
        int cut = raw.indexOf('?');
        if (cut >= 0) raw = raw.substring(0, cut);
        return URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static String[] split(String path) {
        return Arrays.stream(path == null ? new String[0] : path.split("/"))
                .filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    /** Standalone run: java dmsstandin.DmsServer [port [seed.json]] (port default 8080). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = args.length > 1 ? Paths.get(args[1]) : defaultSeed();
        DmsServer server = start(port, seed);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("DMS stand-in listening on " + server.baseUrl() + " (seed " + seed.toAbsolutePath() + ")");
        Thread.currentThread().join();
    }
}
