/*
 * Stand-in for the vendor IoT cloud's database: an in-memory JSON store loaded from stubs/cloud/seed.json.
 * Each top-level array of the seed is a table of rows; handlers read and write the rows directly.
 */
package com.velrivik.stub.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class CloudStore {
    JsonObject db;
    /** access token / refresh token -> userId */
    final Map<String, String> tokens = new ConcurrentHashMap<>(), refreshTokens = new ConcurrentHashMap<>();
    private int seq;

    synchronized void load() {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/cloud/seed.json"), StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read stubs/cloud/seed.json", e);
        }
        tokens.clear();
        refreshTokens.clear();
        seq = 100000;
        for (JsonObject d : where("devices")) fill(d);
        for (JsonObject d : where("devices")) if (d.has("gatewayId")) CloudRoutes.gateway(d, find("devices", "deviceId", str(d, "gatewayId")));
    }

    /**
     * Completes a device row from its product, mac and room: uid = md5(productId + mac) as the app computes it;
     * "values" {pointAttribute: value} become the pointDataMap, and the power_onoff point the quick switch (shown: onoff);
     * a mesh gateway is reached at its own uid (gatewayUid).
     */
    void fill(JsonObject d) {
        if (!d.has("deviceUid")) d.addProperty("deviceUid", CloudRoutes.md5(str(d, "productId").toLowerCase() + str(d, "mac").toLowerCase()));
        JsonObject product = find("products", "id", str(d, "productId")), room = find("rooms", "id", str(d, "roomId"));
        for (String k : new String[]{"productCode", "lineType"}) if (!d.has(k)) d.add(k, product.get(k));
        if (!d.has("extAddr")) d.addProperty("extAddr", str(d, "mac").replace(":", "").toUpperCase());
        if (room != null) d.add("roomName", room.get("roomName"));
        JsonElement values = d.remove("values");
        JsonObject map = new JsonObject();
        if (values != null) for (Map.Entry<String, JsonElement> v : values.getAsJsonObject().entrySet())
            map.add(v.getKey(), rec(find("points", "productId", str(d, "productId"), "pointAttribute", v.getKey()), v.getValue().getAsString()));
        if (!d.has("pointDataMap")) d.add("pointDataMap", map);
        if (map.has("power_onoff")) {
            JsonObject quick = new JsonObject();
            quick.add("power_onoff", map.get("power_onoff").deepCopy());
            d.add("quickSwichConfigDataMap", quick);
            d.addProperty("onoff", true);
        }
        if (str(obj("lineTypes"), "WIFI_BLE_SIG_MESH").equals(str(d, "lineType"))) d.add("gatewayUid", d.get("deviceUid"));
    }

    /** a point's value as the device reports it (TBAttributeRec) */
    static JsonObject rec(JsonObject point, String value) {
        JsonObject rec = new JsonObject();
        rec.add("pointIndex", point.get("pointIndex"));
        rec.addProperty("type", num(point, "dataType", 0));
        rec.addProperty("value", value);
        return rec;
    }

    synchronized String newId() {
        return String.valueOf(++seq);
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    JsonArray table(String name) {
        JsonArray a = db.getAsJsonArray(name);
        if (a == null) db.add(name, a = new JsonArray());
        return a;
    }

    JsonObject obj(String name) {
        return db.getAsJsonObject(name);
    }

    /** Rows of a table whose fields equal the given key/value pairs (a null value matches anything). */
    List<JsonObject> where(String name, String... kv) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(name)) {
            boolean ok = true;
            for (int i = 0; i < kv.length && ok; i += 2) ok = kv[i + 1] == null || kv[i + 1].equals(str(e.getAsJsonObject(), kv[i]));
            if (ok) out.add(e.getAsJsonObject());
        }
        return out;
    }

    JsonObject find(String name, String... kv) {
        List<JsonObject> rows = where(name, kv);
        return rows.isEmpty() ? null : rows.get(0);
    }

    JsonObject add(String name, JsonObject row) {
        if (!row.has("id")) row.addProperty("id", newId());
        table(name).add(row);
        return row;
    }

    void remove(String name, String... kv) {
        for (JsonObject row : where(name, kv)) table(name).remove(row);
    }

    static String str(JsonObject row, String key) {
        JsonElement e = row == null ? null : row.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject row, String key, int def) {
        JsonElement e = row == null ? null : row.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }
}
