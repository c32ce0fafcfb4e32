/*
 * Stand-in for the vendor IoT cloud's database: an in-memory JSON store loaded from stubs/cloud/seed.json.
 * Each top-level array of the seed is a table of JSON rows; handlers read and write the rows directly.
 */
package com.velrivik.stub.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class CloudStore {
    static final File SEED = new File(System.getProperty("stub.cloud.seed", "stubs/cloud/seed.json"));

    JsonObject db;
    /** access token / refresh token -> userId */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private int seq;

    synchronized void load() {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(SEED), StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + SEED.getAbsolutePath(), e);
        }
        tokens.clear();
        refreshTokens.clear();
        seq = 100000;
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
        JsonObject o = db.getAsJsonObject(name);
        if (o == null) db.add(name, o = new JsonObject());
        return o;
    }

    /** Rows of a table whose fields equal the given key/value pairs (a null value matches anything). */
    List<JsonObject> where(String name, String... kv) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(name)) {
            JsonObject row = e.getAsJsonObject();
            boolean ok = true;
            for (int i = 0; i < kv.length && ok; i += 2)
                ok = kv[i + 1] == null || kv[i + 1].equals(str(row, kv[i]));
            if (ok) out.add(row);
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

    int remove(String name, String... kv) {
        List<JsonObject> rows = where(name, kv);
        for (JsonObject row : rows) table(name).remove(row);
        return rows.size();
    }

    static String str(JsonObject row, String key) {
        JsonElement e = row == null ? null : row.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject row, String key, int def) {
        JsonElement e = row == null ? null : row.get(key);
        try {
            return e == null || e.isJsonNull() ? def : e.getAsInt();
        } catch (RuntimeException ex) {
            return def;
        }
    }
}
