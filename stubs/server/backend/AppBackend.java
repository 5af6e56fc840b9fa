/*
 * Stand-in for the app's backends, on 127.0.0.1:80 (stubs/server/hosts points their names here):
 * the ad config (GET /Api/openVideo?channel=C), the ad event reports (GET /api/csjAdsApi.php) and
 * an event collector for EventSender (POST /applog). It keeps every request for the start and the
 * tests to read.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppBackend implements HttpHandler {
    /** The ad slots of each channel, from stubs/server/adconfig.properties. */
    public static final Properties channels = new Properties();
    /** Each request: its method and URI, then its body if it has one. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    /** When set, the ad config breaks off half way through its body, as on a dropped connection. */
    public static volatile boolean dropAdConfig;
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server == null) {
            try (Reader in = new FileReader("stubs/server/adconfig.properties")) {
                channels.load(in);
            }
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
            server.createContext("/", new AppBackend());
            server.start();
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestMethod() + " " + uri + (body.isEmpty() ? "" : " " + body));
        String answer;
        switch (uri.getPath()) {
            case "/Api/openVideo":
                answer = adConfig(uri.getQuery());
                break;
            case "/api/csjAdsApi.php":
                answer = "{\"status\":1}";
                break;
            case "/applog":
                answer = "{\"data\":\"success\"}";
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes, 0, dropAdConfig && uri.getPath().equals("/Api/openVideo") ? bytes.length / 2 : bytes.length);
        exchange.close();
    }

    /** {"status":1,"kp":…,"qsp":…} for a channel that the data file holds, {"status":0} otherwise. */
    private static String adConfig(String query) {
        String channel = "";
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("channel=")) {
                channel = pair.substring("channel=".length());
            }
        }
        String kp = channels.getProperty(channel + ".kp");
        String qsp = channels.getProperty(channel + ".qsp");
        if (kp == null && qsp == null) {
            return "{\"status\":0}";
        }
        return "{\"status\":1,\"kp\":\"" + (kp == null ? "" : kp) + "\",\"qsp\":\"" + (qsp == null ? "" : qsp) + "\"}";
    }
}
