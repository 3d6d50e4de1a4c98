package appserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's server (network/ServerConfig's base URL), which cannot be had. It runs on
 * the JDK's HTTP server, on localhost, and answers in the app's BaseModel JSON
 * ({"code":0,"message":"","data":...}; any other code is a failure with its message):
 * - GET  feedback/items: the feedback reasons, one per non-blank line of the items file, read on
 *   every request (a file that can't be read answers code 1);
 * - POST feedback/add?feedback=TEXT: appends the text to the store file as one JSON string per
 *   line, so each submission can be read back (an empty text, or a store file that can't be
 *   written, answers code 1);
 * - GET  update/getVersionInfo: {"versionName": the version it was given}.
 * Start: java -cp target/classes:GSON_JAR appserver.AppServer ITEMS_FILE STORE_FILE VERSION [PORT]
 */
public class AppServer {
    /** The port of ServerConfig's base URL, http://localhost:8080. */
    public static final int DEFAULT_PORT = 8080;

    private final Path itemsFile;
    private final Path storeFile;
    private final String version;
    private final Gson gson = new Gson();
    private HttpServer server;

    public AppServer(Path itemsFile, Path storeFile, String version) {
        this.itemsFile = itemsFile;
        this.storeFile = storeFile;
        this.version = version;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/feedback/items", exchange -> {
            try {
                List<String> reasons = new ArrayList<>();
                for (String line : Files.readAllLines(itemsFile, StandardCharsets.UTF_8)) {
                    if (!line.trim().isEmpty()) {
                        reasons.add(line.trim());
                    }
                }
                reply(exchange, 0, "", gson.toJsonTree(reasons));
            } catch (IOException e) {
                reply(exchange, 1, "cannot read the feedback reasons: " + e.getMessage(), null);
            }
        });
        server.createContext("/feedback/add", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            String feedback = query(exchange).get("feedback");
            if (feedback == null || feedback.isEmpty()) {
                reply(exchange, 1, "no feedback given", null);
                return;
            }
            try {
                synchronized (this) {
                    Files.write(storeFile, Collections.singletonList(gson.toJson(feedback)), StandardCharsets.UTF_8,
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
            } catch (IOException e) {
                reply(exchange, 1, "cannot store the feedback: " + e.getMessage(), null);
                return;
            }
            reply(exchange, 0, "", null);
        });
        server.createContext("/update/getVersionInfo", exchange -> {
            JsonObject info = new JsonObject();
            info.addProperty("versionName", version);
            reply(exchange, 0, "", info);
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Each stored submission, oldest first. */
    public synchronized List<String> storedFeedback() throws IOException {
        List<String> stored = new ArrayList<>();
        if (Files.exists(storeFile)) {
            for (String line : Files.readAllLines(storeFile, StandardCharsets.UTF_8)) {
                stored.add(gson.fromJson(line, String.class));
            }
        }
        return stored;
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private void reply(HttpExchange exchange, int code, String message, JsonElement data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        if (data != null) {
            body.add("data", data);
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: AppServer ITEMS_FILE STORE_FILE VERSION [PORT]");
            System.exit(2);
        }
        int port = args.length > 3 ? Integer.parseInt(args[3]) : DEFAULT_PORT;
        new AppServer(Paths.get(args[0]), Paths.get(args[1]), args[2]).start(port);
        System.out.println("app server stand-in on http://localhost:" + port);
    }
}
