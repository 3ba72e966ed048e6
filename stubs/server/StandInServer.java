/**
 * Stand-in for the ad and promo servers (ads.AppConfig.serverUrl, PromoManager.PROMO_URL, the
 * promo image): a small HTTP server on loopback, on a free port, answering each GET by its path
 * (the query is ignored) with the body its caller gave; 404 for any other path.
 *
 * <pre>
 * StandInServer s = new StandInServer().start();
 * s.setAdConfig("{\"ad_networks\":[...], ...}");   // answers AD_PATH, wrapped
 * s.setPromo("{\"promo\":{\"bg\":\"" + s.url(StandInServer.IMAGE_PATH) + "\", ...}}"); // PROMO_PATH, wrapped
 * s.setImage(pngBytes);                             // answers IMAGE_PATH as image/png
 * AppConfig.serverUrl = s.url(StandInServer.AD_PATH);
 * PromoManager.PROMO_URL = s.url(StandInServer.PROMO_PATH);
 * ...
 * s.stop();
 * </pre>
 * The JSON answers are wrapped as the clients expect: Base64 of the reversed Base64 of the JSON.
 * hits(path) counts the requests to a path.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

    public static final String AD_PATH = "/ad_android/ad_2.php";
    public static final String PROMO_PATH = "/ad_android/promo.php";
    public static final String IMAGE_PATH = "/promo/bg.png";

    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private HttpServer server;

    public StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                hits.merge(path, 1, Integer::sum);
                byte[] body = answers.get(path);
                if (body == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "text/plain");
                    ex.sendResponseHeaders(200, body.length);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(body);
                    }
                }
                ex.close();
            }
        });
        server.start();
        return this;
    }

    public void setAdConfig(String json) {
        answer(AD_PATH, wrap(json));
    }

    public void setPromo(String json) {
        answer(PROMO_PATH, wrap(json));
    }

    public void setImage(byte[] png) {
        answer(IMAGE_PATH, png);
    }

    private void answer(String path, byte[] body) {
        answers.put(path, body);
    }

    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    public String url(String path) {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] wrap(String json) {
        Base64.Encoder b64 = Base64.getEncoder();
        String inner = b64.encodeToString(json.getBytes(StandardCharsets.UTF_8));
        return b64.encode(new StringBuilder(inner).reverse().toString().getBytes(StandardCharsets.UTF_8));
    }
}
