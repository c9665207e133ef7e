/*
 * Part of the stand-in for the app's backend API, which can't be had: the real server is not
 * available, so this small HTTP server (JDK com.sun.net.httpserver, no framework) answers the URLs
 * of the app's GlobalVariable, and the Google Directions request that the app's Volley stack sends
 * to the same address, with JSON computed from the data files in stubs/server/data and the request.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server. Paths "/tv/&lt;endpoint&gt;[/params...]" and "/tv2/&lt;endpoint&gt;..." (the
 * two server choices of the login screen) answer alike; any other path is looked up whole
 * ("maps/api/directions/json"). An unknown endpoint gets 404, an endpoint that throws gets 500.
 * The data directory is the system property "stubserver.data", else the first "stubs/server/data"
 * found in the working directory or one of its parents.
 */
public final class StubServer {

    private final HttpServer server;
    private final Data data;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    /** Each request's method and path, in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private StubServer(HttpServer server, Data data) {
        this.server = server;
        this.data = data;
        StartApi.register(endpoints);
        DirectionsApi.register(endpoints);
        TrackApi.register(endpoints);
        SettingsApi.register(endpoints);
        DetailApi.register(endpoints);
        ReportApi.register(endpoints);
        MoreApi.register(endpoints);
        PlaybackApi.register(endpoints);
        DashboardApi.register(endpoints);
        NotificationApi.register(endpoints);
    }

    /** Loads the data and starts serving on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) {
        try {
            Data data = Data.load(dataDir());
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            final StubServer stub = new StubServer(http, data);
            http.createContext("/", exchange -> stub.handle(exchange));
            http.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException("bad data file: " + e.getMessage(), e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://localhost:&lt;port&gt;/", the value for the app's server address setting. */
    public String address() {
        return "http://localhost:" + port() + "/";
    }

    /** The data this server answers from. */
    public Data data() {
        return data;
    }

    public void stop() {
        server.stop(0);
    }

    private static File dataDir() {
        String property = System.getProperty("stubserver.data");
        if (property != null) {
            return new File(property);
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File candidate = new File(dir, "stubs/server/data");
            if (candidate.isDirectory()) {
                return candidate;
            }
        }
        throw new IllegalStateException("no stubs/server/data here or above; set -Dstubserver.data");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        String type = "application/json; charset=utf-8";
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath());
        try {
            String[] segments = exchange.getRequestURI().getRawPath().split("/", -1);
            String key;
            List<String> pathParams = new ArrayList<>();
            if (segments.length >= 3 && (segments[1].equals("tv") || segments[1].equals("tv2"))) {
                key = Call.decode(segments[2]);
                pathParams = Call.parseSegments(segments, 3);
            } else {
                key = Call.decode(exchange.getRequestURI().getRawPath().substring(1));
            }
            Endpoint endpoint = endpoints.get(key);
            if (endpoint == null) {
                status = 404;
                body = "{\"error\":\"unknown endpoint " + key.replace("\"", "") + "\"}";
            } else {
                Map<String, String> form = new LinkedHashMap<>();
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                String requestBody = readBody(exchange.getRequestBody());
                if (contentType != null && contentType.contains("x-www-form-urlencoded")) {
                    form = Call.parseParams(requestBody);
                }
                Call call = new Call(exchange.getRequestMethod(), key, pathParams,
                        Call.parseParams(exchange.getRequestURI().getRawQuery()), form, data);
                body = endpoint.answer(call);
                type = call.contentType;
            }
        } catch (Exception e) {
            status = 500;
            body = "{\"error\":\"" + String.valueOf(e).replace("\\", "/").replace("\"", "'") + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
