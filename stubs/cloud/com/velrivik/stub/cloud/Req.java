/*
 * Part of the stand-in vendor IoT cloud: one request (query parameters and JSON body) and its logged-in user.
 */
package com.velrivik.stub.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class Req {
    final String path;
    final JsonObject params = new JsonObject();
    final String token;
    /** the user row of a valid token */
    JsonObject user;

    Req(HttpExchange ex) throws IOException {
        path = ex.getRequestURI().getPath();
        token = ex.getRequestHeaders().getFirst("Authorization");
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!body.isBlank()) for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet())
            params.add(e.getKey(), e.getValue());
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
}
