/*
 * Stand-in for the vendor's IoT cloud, which the app reaches over HTTP (its REST API, the HttpUrl paths) and MQTT
 * (device commands and reports). It runs in the test JVM: an HTTP server on 127.0.0.1:18080 (JDK httpserver)
 * answering {"code","msg","data"} from an in-memory store seeded from stubs/cloud/seed.json, a Moquette MQTT broker
 * on 127.0.0.1:18830 and the simulated Wi-Fi devices (SimDevices). Pages come from the seed, pictures (/images/...)
 * from stubs/cloud/images. Tests call StubCloud.start() once and StubCloud.reset() between cases.
 */
package com.velrivik.stub.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public final class StubCloud {
    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 18080, MQTT_PORT = 18830;
    /** JVM-wide mark: Robolectric may load this class once per sandbox, the servers run once per JVM */
    private static final String RUNNING = "com.velrivik.stub.cloud.reset";

    interface Handler {
        Object handle(Req r);
    }

    static final CloudStore store = new CloudStore();
    static final Map<String, Handler> routes = new HashMap<>();
    /** paths answered without a login */
    static final Set<String> open = new HashSet<>();
    static final Gson gson = new Gson();
    static SimDevices devices;
    private static HttpServer http;

    private StubCloud() {
    }

    public static synchronized void start() {
        if (http != null || System.getProperties().get(RUNNING) != null) return;
        try {
            store.load();
            CloudRoutes.register();
            http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
            http.createContext("/", StubCloud::serve);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-cloud-http");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            devices = new SimDevices(store);
            // marked before the devices connect, so that a failed device start still leaves reset() working
            System.getProperties().put(RUNNING, (Runnable) StubCloud::reload);
            devices.start();
        } catch (IOException e) {
            throw new IllegalStateException("stub cloud did not start", e);
        }
    }

    /** Reloads the store from the seed (logins and device states included). */
    public static synchronized void reset() {
        Object running = System.getProperties().get(RUNNING);
        if (running instanceof Runnable) ((Runnable) running).run();
        else start();
    }

    private static void reload() {
        synchronized (store) {
            store.load();
        }
        devices.sync();
    }

    private static void serve(HttpExchange ex) throws IOException {
        byte[] bytes;
        String path = ex.getRequestURI().getPath();
        JsonElement page = store.obj("pages").get(path);
        File image = new File("stubs/cloud", path);
        if (path.startsWith("/images/") && image.isFile()) {
            bytes = Files.readAllBytes(image.toPath());
            ex.getResponseHeaders().set("Content-Type", "image/png");
        } else if (page != null) {
            bytes = ("<html><body>" + page.getAsString() + "</body></html>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
        } else {
            JsonObject out = new JsonObject();
            JsonElement data = JsonNull.INSTANCE;
            int code = 200;
            String msg = "";
            try {
                Req r = new Req(ex);
                // the app names its project (manifest meta-data) on every call
                if (ex.getRequestHeaders().getFirst("App-Project-Id") == null) throw new CloudError(403, "unknown project");
                Handler h = routes.get(r.path);
                if (h == null) throw new CloudError(404, "unknown path " + r.path);
                synchronized (store) {
                    String userId = r.token == null ? null : store.tokens.get(r.token);
                    if (userId != null) r.user = store.find("users", "userId", userId);
                    if (r.user == null && !open.contains(r.path)) throw new CloudError(401, "login required");
                    data = gson.toJsonTree(h.handle(r));
                }
            } catch (CloudError e) {
                code = e.code;
                msg = e.getMessage();
            } catch (RuntimeException e) {
                code = 500;
                msg = String.valueOf(e);
            }
            out.addProperty("code", code);
            out.addProperty("msg", msg);
            out.add("data", data);
            bytes = out.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        }
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** A page answer {"total":N,"list":[...]} cut by the pageIndex (from 1) and pageSize parameters. */
    static JsonObject page(List<JsonObject> rows, Req r) {
        int size = r.i("pageSize", rows.size()), from = Math.min(rows.size(), Math.max(0, (r.i("pageIndex", 1) - 1) * size));
        JsonObject p = new JsonObject();
        p.addProperty("total", rows.size());
        p.add("list", gson.toJsonTree(rows.subList(from, Math.min(from + size, rows.size()))));
        return p;
    }
}
