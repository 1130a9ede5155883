// Stand-in for the game's servers that the promotion SDK's data/ServerInfo names (the promotion
// selector, the promotion and tracking hosts, the log collector): one HTTPS server on 127.0.0.1:443
// that answers from each request and keeps every request it received, oldest first, for a test to
// read. The build points those host names here (surefire's jdk.net.hosts.file) and makes the
// server's key, in the keystore that the tests' JVM also trusts (javax.net.ssl.trustStore).
package serverstub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServers {
    /** One request as the server received it. */
    public static class Request {
        public final String method;
        /** The host name the client asked for (its Host header). */
        public final String host;
        public final String path;
        /** The raw query string, or null. */
        public final String query;
        public final Headers headers;
        public final String body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            host = exchange.getRequestHeaders().getFirst("Host");
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            headers = exchange.getRequestHeaders();
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        /** The query parameter's first value, decoded, or null. */
        public String param(String name) {
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] parts = pair.split("=", 2);
                if (URLDecoder.decode(parts[0], StandardCharsets.UTF_8).equals(name)) {
                    return parts.length < 2 ? "" : URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
                }
            }
            return null;
        }
    }

    /** An endpoint computes its JSON answer from the request, or null when the request lacks what it needs (400). */
    interface Endpoint {
        JSONObject answer(Request request) throws JSONException;
    }

    /**
     * Keyed by "METHOD /path"; a key ending in "/" takes one more path segment (the app id). A new
     * endpoint is one more line here and one method below.
     */
    private static final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    static {
        endpoints.put("GET /core/v1/config/PROMOTION_CHANNEL", GameServers::selector);
        endpoints.put("POST /promotion-channel/v3.0/log", GameServers::promotionLog);
        endpoints.put("POST /tracking/v1.0/deeplink/ack/", GameServers::deeplinkAck);
        endpoints.put("GET /tracking/v1.0/deeplink/deferred/", GameServers::deferredDeeplink);
        endpoints.put("POST /_store", GameServers::logCollector);
        endpoints.put("GET /promotion-channel/v3.0/promotions/inspect-with-app", GameServers::inspect);
    }

    /**
     * The promotions this stand-in runs, by trigger, in the order the inspect answer lists them:
     * the id, template type and frame type of each.
     */
    private static final Map<String, String[][]> promotions = Map.of(
            "login", new String[][] {{"notice-1", "FULL_BANNER", "POSTER"}},
            "shop", new String[][] {{"sale-board", "BANNER_LIST", "BOARD"}, {"sale-full", "BANNER_LIST", "FULL_BOARD"}});

    /** Every request received, oldest first. */
    public static final List<Request> received = Collections.synchronizedList(new ArrayList<>());

    /** An endpoint key mapped to the error status it answers instead, as a server that is failing. */
    public static final Map<String, Integer> failures = new ConcurrentHashMap<>();

    private static HttpsServer server;

    /** Starts the server unless it runs already. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", GameServers::handle);
        server.createContext("/images/", GameServers::image);
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    /** The requests whose path starts with pathPrefix, oldest first. */
    public static List<Request> received(String pathPrefix) {
        List<Request> found = new ArrayList<>();
        synchronized (received) {
            for (Request request : received) {
                if (request.path.startsWith(pathPrefix)) found.add(request);
            }
        }
        return found;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        received.add(request);
        int status = 404;
        String body = "{}";
        for (Map.Entry<String, Endpoint> endpoint : endpoints.entrySet()) {
            if (!matches(endpoint.getKey(), request)) continue;
            Integer failure = failures.get(endpoint.getKey());
            if (failure != null) {
                status = failure;
                break;
            }
            try {
                JSONObject answer = endpoint.getValue().answer(request);
                status = answer == null ? 400 : 200;
                if (answer != null) body = answer.toString();
            } catch (JSONException e) {
                status = 400;
            }
            break;
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /** A promotion image, "/images/<width>x<height>.png": a grey PNG of that size; any other name is not found. */
    private static void image(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        received.add(request);
        Matcher name = Pattern.compile("/images/([1-9][0-9]{0,3})x([1-9][0-9]{0,3})\\.png").matcher(request.path);
        byte[] out = new byte[0];
        if (name.matches()) {
            BufferedImage image = new BufferedImage(Integer.parseInt(name.group(1)), Integer.parseInt(name.group(2)),
                    BufferedImage.TYPE_INT_RGB);
            Graphics2D paint = image.createGraphics();
            paint.setColor(Color.GRAY);
            paint.fillRect(0, 0, image.getWidth(), image.getHeight());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            out = png.toByteArray();
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        }
        exchange.sendResponseHeaders(out.length > 0 ? 200 : 404, out.length > 0 ? out.length : -1);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /** Whether the endpoint key names the request: its method and path, or its path and one more segment. */
    private static boolean matches(String key, Request request) {
        String path = key.substring(key.indexOf(' ') + 1);
        if (!key.startsWith(request.method + " ")) return false;
        if (!path.endsWith("/")) return request.path.equals(path);
        String rest = request.path.startsWith(path) ? request.path.substring(path.length()) : "";
        return !rest.isEmpty() && !rest.contains("/");
    }

    /** The last path segment: the app id of the tracking paths. */
    private static String lastSegment(Request request) {
        return request.path.substring(request.path.lastIndexOf('/') + 1);
    }

    /**
     * The selector reads the client from its User-Agent, "Promotion/<version> (<appId>;<appVersion>;
     * <os>;<platform>;<device>;<market>;<lang>;<country>;<user>)". A loopback caller has no location,
     * so the country it names, else this machine's, gives its geo country and region; the region's
     * promotion host is the host name the selector was asked under, which is this server.
     */
    private static JSONObject selector(Request request) throws JSONException {
        String agent = request.header("User-Agent");
        if (agent == null || !agent.startsWith("Promotion/") || !agent.endsWith(")")) return null;
        String[] client = agent.substring(agent.indexOf('(') + 1, agent.length() - 1).split(";", -1);
        if (client.length != 9 || client[0].isEmpty()) return null;
        String country = client[7].isEmpty() ? Locale.getDefault().getCountry() : client[7];
        String region = country.toLowerCase(Locale.ENGLISH);
        return new JSONObject()
                .put("data", new JSONObject().put("region", region).put("domain", request.host)
                        .put("geoCountry", country.toUpperCase(Locale.ENGLISH)))
                .put("PROMOTION", new JSONObject().put(region, request.host));
    }

    /** A promotion log (a tracking token comes in its header): answers what it logged for which app. */
    private static JSONObject promotionLog(Request request) throws JSONException {
        String appId = request.header("X-LINEGame-AppId");
        if (appId == null) return null;
        return new JSONObject(request.body).put("appId", appId)
                .putOpt("trackingToken", request.header("X-LGP-Tracking-Token"));
    }

    /** A tracking link's ack, for the app the path names: answers the ids it counted the open under. */
    private static JSONObject deeplinkAck(Request request) throws JSONException {
        if (!lastSegment(request).equals(request.header("X-LINEGame-AppId"))) return null;
        return new JSONObject().put("appId", lastSegment(request))
                .putOpt("trackingId", request.header("X-LGP-Tracking-Id"))
                .putOpt("trackingLinkId", request.header("X-LGP-Tracking-LinkId"));
    }

    /**
     * The deferred link of a device that clicked a tracking link before installing the app. This
     * stand-in serves no link pages, so it has seen no click from the device's fingerprint and
     * answers without a "deeplink".
     */
    private static JSONObject deferredDeeplink(Request request) {
        String appId = request.header("X-LINEGame-AppId");
        if (!lastSegment(request).equals(appId) || request.param("fingerprintId") == null) return null;
        return new JSONObject();
    }

    /**
     * Which promotions to show for the trigger asked for (none for a trigger it does not know),
     * and the app's orientation, which is the shape of the screen the client reports.
     */
    private static JSONObject inspect(Request request) throws JSONException {
        String trigger = request.param("trigger");
        String appId = request.param("appId");
        String width = request.param("screenWidth");
        String height = request.param("screenHeight");
        if (trigger == null || appId == null || !appId.equals(request.header("X-LINEGame-AppId"))
                || width == null || height == null) return null;
        JSONArray shown = new JSONArray();
        for (String[] promotion : promotions.getOrDefault(trigger, new String[0][])) {
            shown.put(new JSONObject().put("promotionId", promotion[0]).put("channel", "webview")
                    .put("type", promotion[1]).put("frameType", promotion[2])
                    .put("frame", new JSONObject().put("titleText", promotion[0]))
                    .put("defaultLanguage", "en").put("allowCache", true));
        }
        String orientation = Long.parseLong(width) > Long.parseLong(height) ? "landscape" : "portrait";
        return new JSONObject().put("app", new JSONObject().put("orientation", orientation)).put("promotions", shown);
    }

    /** The log collector stores one log entry and answers what it stored. */
    private static JSONObject logCollector(Request request) throws JSONException {
        JSONObject entry = new JSONObject(request.body);
        return entry.has("projectName") && entry.has("body") ? entry : null;
    }
}
