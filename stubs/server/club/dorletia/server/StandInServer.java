/*
 * Stand-in for the app's backend, which is not available: a small in-memory HTTP server
 * (JDK com.sun.net.httpserver). It routes by path only and ignores the host: a request goes to
 * the handler registered for its last two path segments ("api_member_account/login"), else for
 * its last segment. Each area registers its handlers from a class of its own (AccountApi,
 * GoogleApi...). Stored files are served at /files/<name>.
 */
package club.dorletia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    /** Answers one request; the result is written as JSON. Throw Fail for a code 0 answer. */
    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    /** A refusal: answered as {code:0, msg}. */
    public static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public Fail(String msg) {
            super(msg);
        }
    }

    public final Store store = new Store();
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final int requestedPort;
    private HttpServer http;
    private ExecutorService executor;

    public StandInServer(int port) {
        this.requestedPort = port;
        AccountApi.register(this);
        AuthApi.register(this);
        ChatApi.register(this);
        GoogleApi.register(this);
        MeApi.register(this);
        MissionApi.register(this);
        WalletApi.register(this);
        SafetyApi.register(this);
    }

    /** Registers a handler for "area/action" (the last two path segments) or a last segment. */
    public void handle(String route, Handler handler) {
        handlers.put(route, handler);
    }

    public static Map<String, Object> ok() {
        return Json.obj("code", 1);
    }

    public static Map<String, Object> ok(Object data) {
        return Json.obj("code", 1, "data", data);
    }

    public static Map<String, Object> fail(String msg) {
        return Json.obj("code", 0, "msg", msg);
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(requestedPort), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } finally {
                    ex.close();
                }
            }
        });
        http.start();
    }

    public int getPort() {
        return http != null ? http.getAddress().getPort() : requestedPort;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            byte[] bytes;
            synchronized (store) {
                bytes = store.files.get(path.substring(7));
            }
            send(ex, bytes == null ? 404 : 200, contentType(path), bytes == null ? new byte[0] : bytes);
            return;
        }
        String[] parts = path.replaceAll("^/+|/+$", "").split("/+");
        String last = parts[parts.length - 1];
        Handler h = parts.length > 1 ? handlers.get(parts[parts.length - 2] + "/" + last) : null;
        if (h == null) {
            h = handlers.get(last);
        }
        Object answer;
        int status = 200;
        if (h == null) {
            System.out.println("stand-in server: no handler for " + path);
            status = 404;
            answer = fail("No such endpoint: " + path);
        } else {
            try {
                Request r = new Request(this, ex);
                synchronized (store) {
                    answer = h.handle(r);
                }
            } catch (Fail f) {
                answer = fail(f.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                answer = fail("Server error: " + e);
            }
        }
        send(ex, status, "application/json; charset=UTF-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static String contentType(String name) {
        Map<String, String> types = new LinkedHashMap<String, String>();
        types.put(".png", "image/png");
        types.put(".jpg", "image/jpeg");
        types.put(".jpeg", "image/jpeg");
        types.put(".mp4", "video/mp4");
        types.put(".amr", "audio/amr");
        for (Map.Entry<String, String> e : types.entrySet()) {
            if (name.toLowerCase().endsWith(e.getKey())) {
                return e.getValue();
            }
        }
        return "application/octet-stream";
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Stand-in server listening on http://127.0.0.1:" + server.getPort());
    }
}
