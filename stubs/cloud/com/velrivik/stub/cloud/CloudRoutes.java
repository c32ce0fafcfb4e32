/*
 * Part of the stand-in vendor IoT cloud: the REST endpoints (paths = HttpUrl constants), each reading and writing
 * the in-memory store. Parameter names and answer shapes follow the app's cloud client (com.velrivik.tsmart.cloud)
 * and its entities.
 */
package com.velrivik.stub.cloud;

import static com.velrivik.stub.cloud.CloudStore.num;
import static com.velrivik.stub.cloud.CloudStore.str;
import static com.velrivik.stub.cloud.StubCloud.store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.velrivik.tsmart.cloud.HttpUrl;

import java.util.ArrayList;
import java.util.List;

final class CloudRoutes {
    /** device already bound by another family / already bound in this family / gateway already added */
    static final int BOUND_ELSEWHERE = 200203, ALREADY_BOUND = 200215, GATEWAY_ADDED = 200250;
    /** family QR code: invalid, already a member, own family */
    static final int QR_INVALID = 200140, QR_JOINED = 200143, QR_SELF = 200146;
    /** an edited scene action no longer exists */
    static final int ACTION_DELETED = 200304;
    static final int NOT_FOUND = 404, BAD_LOGIN = 403;
    /** FamilyEntity.userType of a member who joined (0 owner, 1 member, 3 admin) */
    static final int MEMBER = 1;

    private CloudRoutes() {
    }

    private static void on(String path, StubCloud.Handler h) {
        StubCloud.routes.put(path, h);
    }

    private static void open(String path, StubCloud.Handler h) {
        on(path, h);
        StubCloud.open.add(path);
    }

    static void register() {
        user();
        family();
        device();
        mesh();
        scene();
        message();
    }

    // ---------------------------------------------------------------- account
    private static void user() {
        open(HttpUrl.APP_LOGIN, r -> {
            JsonObject u = store.find("users", "account", r.need("account"));
            if (u == null || !r.need("password").equals(str(u, "password"))) throw new CloudError(BAD_LOGIN, "wrong account or password");
            return session(u);
        });
        open(HttpUrl.REFRESH_ACCESS_TOKEN, r -> {
            String userId = store.refreshTokens.remove(r.need("refreshToken"));
            if (userId == null) throw new CloudError(401, "refresh token expired");
            return session(store.find("users", "userId", userId));
        });
        on(HttpUrl.APP_LOGOUT, r -> {
            store.tokens.remove(r.token);
            return new JsonObject();
        });
        open(HttpUrl.THIRD_PARTY_LOGIN, r -> {
            for (JsonObject u : store.where("users"))
                for (JsonElement t : u.getAsJsonArray("thirdAccounts"))
                    if (r.need("openId").equals(str(t.getAsJsonObject(), "openId"))
                            && r.i("openType", -1) == num(t.getAsJsonObject(), "type", 0)) return session(u);
            throw new CloudError(BAD_LOGIN, "third-party account not bound");
        });
        on(HttpUrl.UNBIND_THIRD_PARTY_ACCOUNT, r -> {
            JsonArray list = r.user.getAsJsonArray("thirdAccounts");
            for (JsonElement t : list.deepCopy())
                if (num(t.getAsJsonObject(), "type", 0) == r.i("type", -1)) list.remove(t);
            return new JsonObject();
        });
        open(HttpUrl.GET_PROTOCOL_LIST, r -> store.table("protocols"));
        open(HttpUrl.GET_USER_GUIDE_LIST, r -> {
            List<JsonObject> guides = new ArrayList<>();
            for (JsonObject g : store.where("guides")) if (str(g, "productId") == null || str(g, "productId").equals(r.s("productId"))) guides.add(g);
            return StubCloud.page(guides, r);
        });
        // the app confirms a TV's login QR code: the TV's pending login gets a session of this user
        on(HttpUrl.SCAN_LOGIN_TV, r -> {
            JsonObject tv = store.find("tvLogins", "inviteId", r.need("inviteId"));
            if (tv == null || tv.has("userId")) throw new CloudError(QR_INVALID, "the QR code is no longer valid");
            tv.addProperty("userId", r.userId());
            tv.addProperty("token", str(session(r.user), "token"));
            return new JsonObject();
        });
        open(HttpUrl.SETUP_NET_HELP, r -> str(setupNet(r), "helpUrl"));
        open(HttpUrl.SETUP_NET_INFO_224, CloudRoutes::setupNet);
        open(HttpUrl.SETUP_NET_INFO, CloudRoutes::setupNet);
    }

    private static JsonObject setupNet(Req r) {
        JsonObject s = store.find("setupNet", "productId", r.need("productId"));
        if (s == null) throw new CloudError(NOT_FOUND, "no setup guide for this product");
        return s;
    }

    /** a new access token and refresh token for the user: the TBUser answer of a login */
    private static JsonObject session(JsonObject u) {
        String token = CloudStore.newToken(), refresh = CloudStore.newToken();
        store.tokens.put(token, str(u, "userId"));
        store.refreshTokens.put(refresh, str(u, "userId"));
        JsonObject out = u.deepCopy();
        out.remove("password");
        out.remove("thirdAccounts");
        out.addProperty("token", token);
        out.addProperty("refreshToken", refresh);
        return out;
    }


    // ---------------------------------------------------------------- family
    private static void family() {
        on(HttpUrl.FAMILY_LIST, r -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : store.where("members", "userId", r.userId())) out.add(family(r, str(m, "familyId")));
            return out;
        });
        on(HttpUrl.FAMILY_ROOM_LIST, r -> {
            JsonArray out = new JsonArray();
            for (JsonObject room : store.where("rooms", "familyId", family(r, r.need("familyId")).get("id").getAsString())) {
                JsonObject o = room.deepCopy();
                o.addProperty("deviceCount", store.where("devices", "roomId", str(room, "id")).size());
                out.add(o);
            }
            return out;
        });
        on(HttpUrl.FAMILY_LOCATION_GET, r -> {
            JsonObject f = family(r, r.need("familyId")), loc = new JsonObject();
            loc.addProperty("familyId", str(f, "id"));
            for (String k : new String[]{"longitude", "latotide", "address"}) loc.add(k, f.get(k));
            return loc;
        });
        on(HttpUrl.FAMILY_WEATHER_GET, r -> store.find("weather", "familyId", str(family(r, r.need("familyId")), "id")));
        // an invitation pushed to the user (id = the message id): type 1 accepts, 2 refuses; either uses it up
        on(HttpUrl.FAMILY_INVITE_ACCEPT, r -> {
            JsonObject invite = store.find("invites", "inviteId", r.need("id"), "invitee", r.userId());
            if (invite == null) throw new CloudError(QR_INVALID, "the invitation is no longer valid");
            store.table("invites").remove(invite);
            return r.i("type", 2) == 1 ? join(r, str(invite, "familyId"), MEMBER) : new JsonObject();
        });
        on(HttpUrl.FAMILY_QR_CODE_MEMBER_ADD, r -> {
            JsonObject invite = store.find("invites", "inviteId", r.need("inviteId"));
            if (invite == null) throw new CloudError(QR_INVALID, "the QR code is no longer valid");
            if (r.userId().equals(str(invite, "userId"))) throw new CloudError(QR_SELF, "you cannot invite yourself");
            return join(r, str(invite, "familyId"), MEMBER);
        });
    }

    private static JsonObject join(Req r, String familyId, int userType) {
        if (store.find("members", "familyId", familyId, "userId", r.userId()) != null)
            throw new CloudError(QR_JOINED, "you are already a member of this family");
        JsonObject m = new JsonObject();
        m.addProperty("familyId", familyId);
        m.addProperty("userId", r.userId());
        m.addProperty("userType", userType);
        m.addProperty("memberName", str(r.user, "nickName"));
        store.table("members").add(m);
        return new JsonObject();
    }

    /** the family as the logged-in member sees it (FamilyEntity, with the member's userType) */
    static JsonObject family(Req r, String familyId) {
        JsonObject m = familyId == null ? null : store.find("members", "familyId", familyId, "userId", r.userId());
        if (m == null) throw new CloudError(NOT_FOUND, "family not found");
        JsonObject f = store.find("families", "id", familyId).deepCopy();
        f.addProperty("userType", num(m, "userType", MEMBER));
        return f;
    }

    // ---------------------------------------------------------------- devices
    private static void device() {
        on(HttpUrl.PRODUCT_LIST, r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : store.where("categories")) {
                JsonObject o = c.deepCopy();
                o.add("productList", StubCloud.gson.toJsonTree(store.where("products", "categoryId", str(c, "id"))));
                out.add(o);
            }
            return out;
        });
        on(HttpUrl.PRODUCT_APP_ALL_POINT_LIST, r -> StubCloud.page(store.where("points", "productId", r.need("productId")), r));
        on(HttpUrl.DEVICE_INFO_2_1_0, r -> device(r, r.need("deviceId")));
        on(HttpUrl.FAMILY_DEVICE_LIST_2_1_0, r -> {
            family(r, r.need("familyId"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject d : store.where("devices", "familyId", r.s("familyId"), "roomId", empty(r.s("roomId"))))
                if (empty(r.s("keyword")) == null || str(d, "deviceName").contains(r.s("keyword"))) out.add(d);
            return StubCloud.page(out, r);
        });
        on(HttpUrl.DEVICE_DATA_POINT_DETAIL_224, r -> {
            // type 1: the points an action or timer can set (writable); type 0: every point (conditions)
            JsonObject d = device(r, r.need("deviceId")), map = new JsonObject(), out = new JsonObject();
            JsonArray enums = new JsonArray();
            for (JsonObject p : store.where("points", "productId", str(d, "productId"), "readType", r.i("type", 0) == 1 ? "0" : null)) {
                JsonObject rec = d.getAsJsonObject("pointDataMap").getAsJsonObject(str(p, "pointAttribute"));
                JsonObject o = p.deepCopy();
                if (rec != null) o.add("dataValue", rec.get("value"));
                map.add(str(p, "pointAttribute"), o);
                enums.addAll(p.getAsJsonArray("dataPointEnums"));
            }
            out.add("pointMap", map);
            out.add("dataPointEnums", enums);
            return out;
        });
        on(HttpUrl.MODIFY_DEVICE_NAME, r -> {
            device(r, r.need("deviceId")).addProperty("deviceName", r.need("deviceName"));
            return new JsonObject();
        });
        on(HttpUrl.FAMILY_DEVICE_BIND, r -> {
            JsonObject f = family(r, r.need("familyId"));
            JsonObject d = store.find("devices", "deviceUid", r.need("deviceUid"));
            if (d == null) throw new CloudError(NOT_FOUND, "this device has not been activated");
            if (str(f, "id").equals(str(d, "familyId"))) throw new CloudError(ALREADY_BOUND, "the device is already in this family");
            if (str(d, "familyId") != null) throw new CloudError(BOUND_ELSEWHERE, "the device is bound to another account");
            bind(d, str(f, "id"), r.s("roomId"));
            return new JsonObject();
        });
        on(HttpUrl.DEVICE_UNBIND, r -> {
            family(r, r.need("familyId"));
            JsonObject d = store.find("devices", "familyId", r.s("familyId"), "deviceUid", r.need("deviceUid"));
            if (d == null) throw new CloudError(NOT_FOUND, "device not found");
            unbind(d);
            return new JsonObject();
        });
        on(HttpUrl.CHECK_FIRMWARE_VERSION, r -> {
            JsonObject d = device(r, r.need("deviceId")), f = store.find("firmware", "productId", str(d, "productId"));
            JsonObject v = new JsonObject();
            v.addProperty("deviceId", str(d, "deviceId"));
            v.addProperty("currentVersion", str(d, "firmwareVersion"));
            v.addProperty("newVersion", f == null ? str(d, "firmwareVersion") : str(f, "newVersion"));
            v.addProperty("upgrade", f != null && !str(f, "newVersion").equals(str(d, "firmwareVersion")));
            v.addProperty("url", str(f, "url"));
            v.addProperty("desc", str(f, "desc"));
            JsonArray out = new JsonArray();
            out.add(v);
            return out;
        });
        on(HttpUrl.PANEL_SELECTED_INFO_GET, CloudRoutes::panel);
        on(HttpUrl.PANEL_SELECTED_INFO_NON_PREVIEW_GET, CloudRoutes::panel);
        on(HttpUrl.GROUP_DETAIL, r -> group(r, r.need("groupId")));
        on(HttpUrl.GROUP_ABLE_DEVICE_LIST, r -> {
            JsonObject g = group(r, r.need("groupId"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject d : store.where("devices", "familyId", str(family(r, r.need("familyId")), "id"), "productId", str(g, "productId")))
                out.add(d);
            return out;
        });
        // the cloud sends cmd {pointAttribute or pointName: value} to every device of the group over MQTT
        on(HttpUrl.GROUP_DEVICE_CONTROL, r -> {
            JsonObject g = group(r, r.need("groupId"));
            JsonObject cmd = r.e("cmd").getAsJsonObject();
            for (JsonElement id : g.getAsJsonArray("deviceIds")) {
                JsonObject d = store.find("devices", "deviceId", id.getAsString());
                // meshOnline 1: the phone's mesh has already reached the mesh nodes
                if (r.i("meshOnline", 0) == 1 && lineType("BLE_SIG_MESH").equals(str(d, "lineType"))) continue;
                JsonArray attrs = new JsonArray();
                for (JsonObject p : store.where("points", "productId", str(d, "productId"))) {
                    JsonElement v = cmd.has(str(p, "pointAttribute")) ? cmd.get(str(p, "pointAttribute")) : cmd.get(str(p, "pointName"));
                    if (v == null) continue;
                    JsonObject a = new JsonObject();
                    a.add("i", p.get("pointIndex"));
                    a.add("t", p.get("dataType"));
                    a.add("v", v);
                    attrs.add(a);
                }
                if (attrs.size() > 0) StubCloud.devices.command(d, attrs.toString());
            }
            return new JsonObject();
        });
        on(HttpUrl.DEVICE_TASK_SAVE, r -> {
            device(r, r.need("deviceId"));
            JsonObject task = fields(new JsonObject(), r, "deviceId", "name", "cron", "command");
            task.addProperty("status", 1);
            return store.add("tasks", task);
        });
        on(HttpUrl.DEVICE_TASK_EDIT, r -> fields(owned(r, "tasks", r.need("id")), r, "name", "cron", "command", "status"));
        on(HttpUrl.DEVICE_TASK_DELETE, r -> {
            store.table("tasks").remove(owned(r, "tasks", r.need("id")));
            return new JsonObject();
        });
    }

    /** the RN panel chosen for a product: its name, version and data points */
    private static JsonObject panel(Req r) {
        JsonObject product = store.find("products", "id", r.need("productId"));
        if (product == null) throw new CloudError(NOT_FOUND, "product not found");
        JsonObject panel = new JsonObject();
        panel.addProperty("productId", str(product, "id"));
        panel.addProperty("panelName", str(product, "name"));
        panel.addProperty("rnVersion", str(product, "rnVersion"));
        panel.add("points", StubCloud.gson.toJsonTree(store.where("points", "productId", str(product, "id"))));
        return panel;
    }

    private static JsonObject group(Req r, String groupId) {
        JsonObject g = store.find("groups", "id", groupId);
        if (g == null) throw new CloudError(NOT_FOUND, "group not found");
        family(r, str(g, "familyId"));
        return g;
    }

    /** a device of one of the user's families */
    static JsonObject device(Req r, String deviceId) {
        JsonObject d = store.find("devices", "deviceId", deviceId);
        if (d == null || str(d, "familyId") == null || store.find("members", "familyId", str(d, "familyId"), "userId", r.userId()) == null)
            throw new CloudError(NOT_FOUND, "device not found");
        return d;
    }

    /** a row of a table whose deviceId or familyId belongs to the user */
    private static JsonObject owned(Req r, String table, String id) {
        JsonObject row = store.find(table, "id", id);
        if (row == null) throw new CloudError(NOT_FOUND, "not found");
        if (row.has("deviceId") && str(row, "deviceId") != null) device(r, str(row, "deviceId"));
        else family(r, str(row, "familyId"));
        return row;
    }

    /** copies the named parameters that the request carries into the row (lists and objects as JSON text) */
    static JsonObject fields(JsonObject row, Req r, String... names) {
        for (String n : names) {
            JsonElement v = r.params.get(n);
            if (v != null) row.add(n, v.isJsonArray() || v.isJsonObject() ? new JsonPrimitive(v.toString()) : v);
        }
        return row;
    }

    private static void bind(JsonObject d, String familyId, String roomId) {
        JsonObject room = roomId == null ? null : store.find("rooms", "id", roomId, "familyId", familyId);
        d.addProperty("familyId", familyId);
        d.addProperty("roomId", str(room, "id"));
        d.addProperty("roomName", str(room, "roomName"));
    }

    private static void unbind(JsonObject d) {
        for (String k : new String[]{"familyId", "roomId", "roomName"}) d.remove(k);
        for (String t : new String[]{"tasks", "sceneActions", "linkageActions", "linkageConditions"}) store.remove(t, "deviceId", str(d, "deviceId"));
    }

    private static String empty(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    // ---------------------------------------------------------------- Bluetooth mesh
    private static void mesh() {
        on(HttpUrl.BLUETOOTH_MESH_CREATE_GET, r -> {
            String familyId = str(family(r, r.need("familyId")), "id");
            JsonObject m = store.find("meshes", "familyId", familyId);
            if (m != null) return m;
            m = new JsonObject();
            m.addProperty("meshId", "m" + store.newId());
            m.addProperty("familyId", familyId);
            m.addProperty("unicastAddr", "0001");
            m.addProperty("netKey", CloudStore.newToken());
            m.addProperty("appKey", CloudStore.newToken());
            store.table("meshes").add(m);
            return m;
        });
        // reserves `count` unicast addresses; data = the first one (hex text)
        on(HttpUrl.BLUETOOTH_MESH_UNICAST_ADDRESS_GET, r -> {
            JsonObject m = mesh(r, r.need("meshUUID"));
            String first = str(m, "unicastAddr");
            m.addProperty("unicastAddr", String.format("%04X", Integer.parseInt(first, 16) + Math.max(1, r.i("count", 1))));
            return first;
        });
        on(HttpUrl.BLUETOOTH_MESH_NODE_ADD, r -> {
            JsonObject m = mesh(r, r.need("meshUUID"));
            String pid = r.need("productId"), mac = r.need("mac"), uid = md5(pid.toLowerCase() + mac.toLowerCase());
            JsonObject d = newDevice(uid, pid, mac, str(m, "familyId"), r.s("roomId"));
            d.addProperty("unicastAddr", Integer.parseInt(r.need("unicastAddr"), 16));
            d.addProperty("extAddr", r.s("unicastAddr"));
            JsonObject gw = null;
            for (JsonObject g : store.where("devices", "familyId", str(m, "familyId"), "lineType", lineType("WIFI_BLE_SIG_MESH"))) gw = g;
            if (gw != null) {
                d.addProperty("gatewayUid", str(gw, "deviceUid"));
                JsonObject ref = new JsonObject();
                for (String[] k : new String[][]{{"id", "deviceId"}, {"productId", "productId"}, {"uid", "deviceUid"}, {"mac", "mac"}}) ref.add(k[0], gw.get(k[1]));
                d.add("gateway", ref);
            }
            return new JsonObject();
        });
        on(HttpUrl.BLUETOOTH_MESH_GATEWAY_ADD_BIND, r -> {
            JsonObject m = mesh(r, r.need("meshUUID"));
            String pid = r.need("productId"), mac = r.need("mac");
            JsonObject d = newDevice(r.need("did"), pid, mac, str(m, "familyId"), r.s("roomId"));
            d.addProperty("unicastAddr", Integer.parseInt(r.need("unicastAddr"), 16));
            StubCloud.devices.sync();
            return str(d, "deviceId");
        });
        on(HttpUrl.BLUETOOTH_MESH_NODE_DELETE, r -> {
            unbind(device(r, r.need("deviceId")));
            return new JsonObject();
        });
        on(HttpUrl.BLUETOOTH_MESH_GATEWAY_REMOVE, r -> {
            family(r, r.need("familyId"));
            JsonObject gw = store.find("devices", "familyId", r.s("familyId"), "deviceUid", r.need("gatewayUid"));
            if (gw == null) throw new CloudError(NOT_FOUND, "gateway not found");
            for (JsonObject sub : store.where("devices", "gatewayUid", str(gw, "deviceUid"))) {
                sub.remove("gatewayUid");
                sub.remove("gateway");
            }
            unbind(gw);
            return new JsonObject();
        });
    }

    private static JsonObject mesh(Req r, String meshId) {
        JsonObject m = store.find("meshes", "meshId", meshId);
        if (m == null) throw new CloudError(NOT_FOUND, "mesh not found");
        family(r, str(m, "familyId"));
        return m;
    }

    /**
     * The row of a device the app has just added to a family: a new row, or the activated unbound one.
     * Bound in this family already: 200250; bound elsewhere: 200203.
     */
    private static JsonObject newDevice(String uid, String productId, String mac, String familyId, String roomId) {
        JsonObject product = store.find("products", "id", productId), d = store.find("devices", "deviceUid", uid);
        if (product == null) throw new CloudError(NOT_FOUND, "product not found");
        if (d != null && familyId.equals(str(d, "familyId"))) throw new CloudError(GATEWAY_ADDED, "the device is already in this family");
        if (d != null && str(d, "familyId") != null) throw new CloudError(BOUND_ELSEWHERE, "the device is bound to another account");
        if (d == null) {
            d = new JsonObject();
            d.addProperty("deviceId", "d" + store.newId());
            d.addProperty("deviceUid", uid);
            for (String k : new String[]{"productId:id", "productCode:productCode", "deviceName:name", "imagePath:image", "lineType:lineType"})
                d.add(k.split(":")[0], product.get(k.split(":")[1]));
            d.addProperty("online", 0);
            d.addProperty("mac", mac);
            d.addProperty("extAddr", mac.replace(":", "").toUpperCase());
            d.addProperty("firmwareVersion", "1.0.0");
            d.add("pointDataMap", new JsonObject());
            store.table("devices").add(d);
        }
        bind(d, familyId, roomId);
        return d;
    }

    static String lineType(String name) {
        return str(store.obj("lineTypes"), name);
    }

    static String md5(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return String.format("%032x", new java.math.BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- scenes and automations
    private static void scene() {
        on(HttpUrl.SCENE_LINKAGE_SCENE_LIST, r -> StubCloud.page(store.where("scenes", "familyId", str(family(r, r.need("familyId")), "id"), "type", "0"), r));
        on(HttpUrl.SCENE_LINKAGE_SCENE_DETAIL, r -> owned(r, "scenes", r.need("id")));
        on(HttpUrl.SCENE_LINKAGE_ADD_SCENE, r -> {
            family(r, r.need("familyId"));
            JsonObject scene = fields(new JsonObject(), r, "familyId", "sceneName", "picture", "actions");
            scene.addProperty("type", 0);
            return str(store.add("scenes", scene), "id");
        });
        on(HttpUrl.SCENE_LINKAGE_EDIT_SCENE, r -> fields(owned(r, "scenes", r.need("id")), r, "sceneName", "picture", "actions"));
        on(HttpUrl.SCENE_LINKAGE_SCENE_EXECUTE, r -> {
            JsonElement actions = JsonParser.parseString(String.valueOf(str(owned(r, "scenes", r.need("id")), "actions")));
            if (actions.isJsonArray()) for (JsonElement a : actions.getAsJsonArray())
                StubCloud.devices.command(store.find("devices", "deviceId", str(a.getAsJsonObject(), "deviceId")), str(a.getAsJsonObject(), "command"));
            return new JsonObject();
        });
        on(HttpUrl.SCENE_LINKAGE_DELETE_SCENE, r -> {
            store.table("scenes").remove(owned(r, "scenes", r.need("id")));
            return new JsonObject();
        });
        // a device's own (type 1) scenes, and the recommended ones (type 2) a device panel offers
        on(HttpUrl.SCENE_LINKAGE_CUSTOM_SCENE_LIST, r -> store.where("scenes", "familyId", str(family(r, r.need("familyId")), "id"),
                "deviceId", empty(r.s("deviceId")), "type", "1"));
        // id: a device (its product's recommendations) or a product
        on(HttpUrl.SCENE_LINKAGE_RECOMMEND_SCENE_LIST, r -> {
            JsonObject d = store.find("devices", "deviceId", r.need("id"));
            return store.where("recommendScenes", "productId", d != null ? str(device(r, r.s("id")), "productId") : r.s("id"));
        });
        on(HttpUrl.SCENE_LINKAGE_CUSTOM_SCENE_ADD_EDIT, r -> {
            family(r, r.need("familyId"));
            device(r, r.need("deviceId"));
            String id = empty(r.s("id"));
            JsonObject scene = id == null ? store.add("scenes", new JsonObject()) : owned(r, "scenes", id);
            fields(scene, r, "familyId", "sceneName", "actions", "deviceId", "type", "picture");
            return str(scene, "id");
        });
        on(HttpUrl.SCENE_LINKAGE_ADD_SCENE_ACTION, r -> {
            JsonObject d = device(r, r.need("deviceId"));
            JsonObject a = fields(new JsonObject(), r, "familyId", "deviceId", "command");
            a.addProperty("deviceName", str(d, "deviceName"));
            store.add("sceneActions", a);
            // with a sceneId the action joins that scene's list of actions
            if (empty(r.s("sceneId")) != null) {
                JsonObject scene = owned(r, "scenes", r.s("sceneId"));
                JsonElement list = JsonParser.parseString(String.valueOf(str(scene, "actions")));
                JsonArray actions = list.isJsonArray() ? list.getAsJsonArray() : new JsonArray();
                actions.add(a);
                scene.addProperty("actions", actions.toString());
            }
            return str(a, "id");
        });
        on(HttpUrl.SCENE_LINKAGE_EDIT_SCENE_ACTION, r -> {
            JsonObject a = store.find("sceneActions", "id", r.need("id"));
            if (a == null) throw new CloudError(ACTION_DELETED, "this action has been deleted");
            fields(owned(r, "sceneActions", r.s("id")), r, "command");
            // the scenes that hold this action run the edited command
            for (JsonObject scene : store.where("scenes")) {
                JsonElement list = JsonParser.parseString(String.valueOf(str(scene, "actions")));
                if (!list.isJsonArray()) continue;
                for (JsonElement e : list.getAsJsonArray())
                    if (r.s("id").equals(str(e.getAsJsonObject(), "id"))) e.getAsJsonObject().add("command", a.get("command"));
                scene.addProperty("actions", list.toString());
            }
            return new JsonObject();
        });
        on(HttpUrl.SCENE_LINKAGE_ADD_LINKAGE_ACTION, r -> {
            JsonObject d = device(r, r.need("deviceId"));
            JsonObject a = fields(new JsonObject(), r, "familyId", "linkageId", "actionType", "deviceId", "command", "targetSceneId");
            a.addProperty("deviceName", str(d, "deviceName"));
            return str(store.add("linkageActions", a), "id");
        });
        on(HttpUrl.SCENE_LINKAGE_EDIT_LINKAGE_ACTION, r -> {
            JsonObject a = store.find("linkageActions", "id", r.need("id"));
            if (a == null) throw new CloudError(ACTION_DELETED, "this action has been deleted");
            fields(owned(r, "linkageActions", r.s("id")), r, "actionType", "command", "linkageId", "targetSceneId");
            return new JsonObject();
        });
        on(HttpUrl.SCENE_LINKAGE_ADD_LINKAGE_CONDITION, r -> {
            JsonObject d = device(r, r.need("deviceId"));
            JsonObject c = fields(new JsonObject(), r, "familyId", "linkageId", "deviceId", "inputType", "compareType", "inputIndex", "inputValue", "indexInfo");
            c.addProperty("deviceName", str(d, "deviceName"));
            JsonObject out = new JsonObject();
            out.add("id", store.add("linkageConditions", c).get("id"));
            return out;
        });
        on(HttpUrl.SCENE_LINKAGE_EDIT_LINKAGE_CONDITION, r -> {
            JsonObject c = store.find("linkageConditions", "id", r.need("id"));
            if (c == null) throw new CloudError(ACTION_DELETED, "this condition has been deleted");
            fields(owned(r, "linkageConditions", r.s("id")), r, "inputType", "compareType", "inputIndex", "inputValue", "indexInfo");
            return new JsonObject();
        });
    }

    // ---------------------------------------------------------------- messages
    private static void message() {
        on(HttpUrl.SYSTEM_MESSAGE_LIST, r -> StubCloud.page(store.where("messages", "kind", "system"), r));
    }
}
