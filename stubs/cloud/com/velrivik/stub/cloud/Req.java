/*
 * Part of the stand-in vendor IoT cloud: one parsed request (query parameters, JSON or multipart body, token user).
 */
package com.velrivik.stub.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

final class Req {
    final String path;
    final JsonObject params = new JsonObject();
    final String token;
    /** the logged-in user's row, set by StubCloud when the token is valid */
    JsonObject user;

    Req(HttpExchange ex, CloudStore store) throws IOException {
        path = ex.getRequestURI().getPath();
        token = ex.getRequestHeaders().getFirst("Authorization");
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.addProperty(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) parseMultipart(body, type, store);
        else if (body.length > 0) {
            JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) json.getAsJsonObject().entrySet().forEach(en -> params.add(en.getKey(), en.getValue()));
            else params.add("body", json);
        }
    }

    String userId() {
        return CloudStore.str(user, "userId");
    }

    String s(String name) {
        return CloudStore.str(params, name);
    }

    /** a required parameter: a missing or empty one is answered with code 400 */
    String need(String name) {
        String v = s(name);
        if (v == null || v.isEmpty()) throw new CloudError(400, "missing parameter " + name);
        return v;
    }

    int i(String name, int def) {
        return CloudStore.num(params, name, def);
    }

    JsonElement e(String name) {
        JsonElement v = params.get(name);
        if (v != null && v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
            // JSON arrays/objects sent as a string parameter
            String t = v.getAsString().trim();
            if (t.startsWith("[") || t.startsWith("{")) return JsonParser.parseString(t);
        }
        return v;
    }

    private void parseMultipart(byte[] body, String type, CloudStore store) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = attr(headers, "name");
            if (name == null) continue;
            String file = attr(headers, "filename");
            if (file == null) params.addProperty(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            else {
                String id = store.newId() + "-" + file;
                StubCloud.files.put(id, value.getBytes(StandardCharsets.ISO_8859_1));
                params.addProperty(name, StubCloud.BASE_URL + "/files/" + id);
            }
        }
    }

    private static String attr(String headers, String key) {
        int at = headers.indexOf("; " + key + "=\"");
        if (at < 0) return null;
        int from = at + key.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
