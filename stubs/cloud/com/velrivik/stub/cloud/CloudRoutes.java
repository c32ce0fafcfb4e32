/*
 * Part of the stand-in vendor IoT cloud: its REST endpoints (the HttpUrl paths), which read and write the store.
 * Parameter names and answer shapes are those of the app's cloud client (com.velrivik.tsmart.cloud) and entities.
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

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills StubCloud.routes with one handler per HttpUrl path for users, families, devices, Bluetooth
 * mesh and scenes; open() also adds the path to StubCloud.open, and nothing is routed until
 * register() runs. Each handler reads its parameters from a Req, reads and changes the JSON rows
 * of the shared CloudStore in place, and returns the answer's data, or throws CloudError with one
 * of the codes declared here. Access is checked through family(), which finds the family only when
 * the caller has a members row for it, and through device(), group(), mesh() and owned(), which
 * map a row back to that check, so a row of someone else's family answers NOT_FOUND. Group control
 * and scene execution build device commands and pass them to StubCloud.devices.command.
 */
final class CloudRoutes {
    /** device bound in another family / already in this family / mesh gateway already added */
    static final int BOUND_ELSEWHERE = 200203, ALREADY_BOUND = 200215, GATEWAY_ADDED = 200250;
    /** family QR code: invalid, already a member, own family; an edited action no longer exists */
    static final int QR_INVALID = 200140, QR_JOINED = 200143, QR_SELF = 200146, ACTION_DELETED = 200304;
    static final int NOT_FOUND = 404, BAD_LOGIN = 403;
    /** FamilyEntity.userType of a member who joined (0 owner, 1 member, 3 admin) */
    static final int MEMBER = 1;
    /** the answer of a write that returns nothing */
    private static final JsonObject OK = new JsonObject();

    private CloudRoutes() {
    }

    private static void on(String path, StubCloud.Handler h) {
        StubCloud.routes.put(path, h);
    }

    private static void open(String path, StubCloud.Handler h) {
        on(path, h);
        StubCloud.open.add(path);
    }

    private static JsonObject must(JsonObject row, int code, String msg) {
        if (row == null) throw new CloudError(code, msg);
        return row;
    }

    static void register() {
        user();
        family();
        device();
        mesh();
        scene();
    }

    private static void user() {
        open(HttpUrl.APP_LOGIN, r -> {
            JsonObject u = store.find("users", "account", r.need("account"));
            if (u == null || !r.need("password").equals(str(u, "password"))) throw new CloudError(BAD_LOGIN, "wrong account or password");
            return session(u);
        });
        open(HttpUrl.REFRESH_ACCESS_TOKEN, r -> {
            String userId = store.refreshTokens.remove(r.need("refreshToken"));
            return session(must(userId == null ? null : store.find("users", "userId", userId), 401, "refresh token expired"));
        });
        on(HttpUrl.APP_LOGOUT, r -> {
            store.tokens.remove(r.token);
            return OK;
        });
        open(HttpUrl.THIRD_PARTY_LOGIN, r -> {
            for (JsonObject u : store.where("users"))
                for (JsonElement t : u.getAsJsonArray("thirdAccounts"))
                    if (r.need("openId").equals(str(t.getAsJsonObject(), "openId")) && r.i("openType", -1) == num(t.getAsJsonObject(), "type", 0))
                        return session(u);
            throw new CloudError(BAD_LOGIN, "third-party account not bound");
        });
        on(HttpUrl.UNBIND_THIRD_PARTY_ACCOUNT, r -> {
            JsonArray list = r.user.getAsJsonArray("thirdAccounts");
            for (JsonElement t : list.deepCopy()) if (num(t.getAsJsonObject(), "type", 0) == r.i("type", -1)) list.remove(t);
            return OK;
        });
        open(HttpUrl.GET_PROTOCOL_LIST, r -> store.table("protocols"));
        open(HttpUrl.GET_USER_GUIDE_LIST, r -> {
            List<JsonObject> guides = new ArrayList<>();
            for (JsonObject g : store.where("guides")) if (!g.has("productId") || str(g, "productId").equals(r.s("productId"))) guides.add(g);
            return StubCloud.page(guides, r);
        });
        // the login QR code a TV shows: the TV's pending login gets a session of this user
        on(HttpUrl.SCAN_LOGIN_TV, r -> {
            JsonObject tv = store.find("tvLogins", "inviteId", r.need("inviteId"));
            if (tv == null || tv.has("token")) throw new CloudError(QR_INVALID, "the QR code is no longer valid");
            tv.add("token", session(r.user).get("token"));
            return OK;
        });
        open(HttpUrl.SETUP_NET_HELP, r -> str(setupNet(r), "helpUrl"));
        open(HttpUrl.SETUP_NET_INFO_224, CloudRoutes::setupNet);
        open(HttpUrl.SETUP_NET_INFO, CloudRoutes::setupNet);
        on(HttpUrl.SYSTEM_MESSAGE_LIST, r -> StubCloud.page(store.where("messages"), r));
    }

    private static JsonObject setupNet(Req r) {
        return must(store.find("setupNet", "productId", r.need("productId")), NOT_FOUND, "no setup guide for this product");
    }

    /** the TBUser answer of a login, with a new token and refreshToken */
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

    private static void family() {
        on(HttpUrl.FAMILY_LIST, r -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : store.where("members", "userId", r.userId())) out.add(family(r, str(m, "familyId")));
            return out;
        });
        on(HttpUrl.FAMILY_ROOM_LIST, r -> {
            JsonArray out = new JsonArray();
            for (JsonObject room : store.where("rooms", "familyId", str(family(r, r.need("familyId")), "id"))) {
                JsonObject o = room.deepCopy();
                o.addProperty("deviceCount", store.where("devices", "roomId", str(room, "id")).size());
                out.add(o);
            }
            return out;
        });
        on(HttpUrl.FAMILY_LOCATION_GET, r -> {
            JsonObject f = family(r, r.need("familyId"));
            f.add("familyId", f.get("id"));
            return f;
        });
        on(HttpUrl.FAMILY_WEATHER_GET, r -> store.find("weather", "familyId", str(family(r, r.need("familyId")), "id")));
        // an invitation pushed to the user (id = the message id): type 1 accepts, 2 refuses; either uses it up
        on(HttpUrl.FAMILY_INVITE_ACCEPT, r -> {
            JsonObject invite = must(store.find("invites", "inviteId", r.need("id"), "invitee", r.userId()), QR_INVALID, "the invitation is no longer valid");
            if (r.i("type", 2) == 1) join(r, str(invite, "familyId"));
            store.table("invites").remove(invite);
            return OK;
        });
        on(HttpUrl.FAMILY_QR_CODE_MEMBER_ADD, r -> {
            JsonObject invite = must(store.find("invites", "inviteId", r.need("inviteId")), QR_INVALID, "the QR code is no longer valid");
            if (r.userId().equals(str(invite, "userId"))) throw new CloudError(QR_SELF, "you cannot invite yourself");
            join(r, str(invite, "familyId"));
            return OK;
        });
    }

    private static void join(Req r, String familyId) {
        if (store.find("members", "familyId", familyId, "userId", r.userId()) != null)
            throw new CloudError(QR_JOINED, "you are already a member of this family");
        JsonObject m = new JsonObject();
        m.addProperty("familyId", familyId);
        m.addProperty("userId", r.userId());
        m.addProperty("userType", MEMBER);
        store.table("members").add(m);
    }

    /** the family as the logged-in member sees it (FamilyEntity, with the member's userType) */
    static JsonObject family(Req r, String familyId) {
        JsonObject m = must(familyId == null ? null : store.find("members", "familyId", familyId, "userId", r.userId()), NOT_FOUND, "family not found");
        JsonObject f = store.find("families", "id", familyId).deepCopy();
        f.add("userType", m.get("userType"));
        return f;
    }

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
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject d : store.where("devices", "familyId", str(family(r, r.need("familyId")), "id"), "roomId", empty(r.s("roomId"))))
                if (empty(r.s("keyword")) == null || str(d, "deviceName").contains(r.s("keyword"))) out.add(d);
            return StubCloud.page(out, r);
        });
        // type 1: the points an action or timer can set (readType 0); type 0: every point (conditions)
        on(HttpUrl.DEVICE_DATA_POINT_DETAIL_224, r -> {
            JsonObject d = device(r, r.need("deviceId")), map = new JsonObject(), out = new JsonObject();
            JsonArray enums = new JsonArray();
            for (JsonObject p : store.where("points", "productId", str(d, "productId"))) {
                if (r.i("type", 0) == 1 && num(p, "readType", 0) != 0) continue;
                JsonObject o = p.deepCopy(), rec = d.getAsJsonObject("pointDataMap").getAsJsonObject(str(p, "pointAttribute"));
                if (rec != null) o.add("dataValue", rec.get("value"));
                map.add(str(p, "pointAttribute"), o);
                if (p.has("dataPointEnums")) enums.addAll(p.getAsJsonArray("dataPointEnums"));
            }
            out.add("pointMap", map);
            out.add("dataPointEnums", enums);
            return out;
        });
        on(HttpUrl.MODIFY_DEVICE_NAME, r -> {
            device(r, r.need("deviceId")).addProperty("deviceName", r.need("deviceName"));
            return OK;
        });
        on(HttpUrl.FAMILY_DEVICE_BIND, r -> {
            String familyId = str(family(r, r.need("familyId")), "id");
            JsonObject d = must(store.find("devices", "deviceUid", r.need("deviceUid")), NOT_FOUND, "this device has not been activated");
            if (familyId.equals(str(d, "familyId"))) throw new CloudError(ALREADY_BOUND, "the device is already in this family");
            if (d.has("familyId")) throw new CloudError(BOUND_ELSEWHERE, "the device is bound to another account");
            bind(d, familyId, r.s("roomId"));
            return OK;
        });
        on(HttpUrl.DEVICE_UNBIND, r -> {
            unbind(must(store.find("devices", "familyId", str(family(r, r.need("familyId")), "id"), "deviceUid", r.need("deviceUid")), NOT_FOUND, "device not found"));
            return OK;
        });
        on(HttpUrl.CHECK_FIRMWARE_VERSION, r -> {
            JsonObject d = device(r, r.need("deviceId")), f = store.find("firmware", "productId", str(d, "productId")), v = new JsonObject();
            v.add("deviceId", d.get("deviceId"));
            v.add("currentVersion", d.get("firmwareVersion"));
            if (f != null) for (String k : new String[]{"newVersion", "url", "desc"}) v.add(k, f.get(k));
            v.addProperty("upgrade", f != null && !str(f, "newVersion").equals(str(d, "firmwareVersion")));
            JsonArray out = new JsonArray();
            out.add(v);
            return out;
        });
        on(HttpUrl.PANEL_SELECTED_INFO_GET, CloudRoutes::panel);
        on(HttpUrl.PANEL_SELECTED_INFO_NON_PREVIEW_GET, CloudRoutes::panel);
        on(HttpUrl.GROUP_DETAIL, r -> group(r));
        on(HttpUrl.GROUP_ABLE_DEVICE_LIST, r -> store.where("devices", "familyId", str(family(r, r.need("familyId")), "id"), "productId", str(group(r), "productId")));
        // cmd {pointAttribute or pointName: value} goes to every device of the group over MQTT; meshOnline 1: the
        // phone's mesh has already reached the mesh nodes
        on(HttpUrl.GROUP_DEVICE_CONTROL, r -> {
            JsonObject g = group(r), cmd = r.params.getAsJsonObject("cmd");
            for (JsonElement id : g.getAsJsonArray("deviceIds")) {
                JsonObject d = store.find("devices", "deviceId", id.getAsString());
                if (r.i("meshOnline", 0) == 1 && lineType("BLE_SIG_MESH").equals(str(d, "lineType"))) continue;
                JsonArray attrs = new JsonArray();
                for (JsonObject p : store.where("points", "productId", str(d, "productId"))) {
                    JsonElement v = cmd.has(str(p, "pointAttribute")) ? cmd.get(str(p, "pointAttribute")) : cmd.get(str(p, "pointName"));
                    if (v == null) continue;
                    JsonObject a = new JsonObject();
                    a.add("i", p.get("pointIndex"));
                    a.addProperty("t", num(p, "dataType", 0));
                    a.add("v", v);
                    attrs.add(a);
                }
                if (attrs.size() > 0) StubCloud.devices.command(d, attrs.toString());
            }
            return OK;
        });
        on(HttpUrl.DEVICE_TASK_SAVE, r -> {
            device(r, r.need("deviceId"));
            JsonObject task = fields(new JsonObject(), r, "deviceId", "cron", "command");
            task.addProperty("status", 1);
            return store.add("tasks", task);
        });
        on(HttpUrl.DEVICE_TASK_EDIT, r -> fields(owned(r, "tasks", r.need("id")), r, "cron", "command"));
        on(HttpUrl.DEVICE_TASK_DELETE, r -> {
            store.table("tasks").remove(owned(r, "tasks", r.need("id")));
            return OK;
        });
    }

    /** the RN panel of a product: its name and data points */
    private static JsonObject panel(Req r) {
        JsonObject panel = must(store.find("products", "id", r.need("productId")), NOT_FOUND, "product not found").deepCopy();
        panel.add("points", StubCloud.gson.toJsonTree(store.where("points", "productId", r.s("productId"))));
        return panel;
    }

    private static JsonObject group(Req r) {
        JsonObject g = must(store.find("groups", "id", r.need("groupId")), NOT_FOUND, "group not found");
        family(r, str(g, "familyId"));
        return g;
    }

    /** a device of one of the user's families */
    static JsonObject device(Req r, String deviceId) {
        JsonObject d = store.find("devices", "deviceId", deviceId);
        return must(d == null || !d.has("familyId") || store.find("members", "familyId", str(d, "familyId"), "userId", r.userId()) == null
                ? null : d, NOT_FOUND, "device not found");
    }

    /** a row of a table whose deviceId (or else familyId) belongs to the user */
    private static JsonObject owned(Req r, String table, String id) {
        JsonObject row = must(store.find(table, "id", id), NOT_FOUND, "not found");
        if (row.has("deviceId")) device(r, str(row, "deviceId"));
        else family(r, str(row, "familyId"));
        return row;
    }

    /** copies the named parameters into the row (lists and objects as JSON text) */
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
        for (String t : new String[]{"tasks", "linkageActions", "linkageConditions"}) store.remove(t, "deviceId", str(d, "deviceId"));
    }

    private static String empty(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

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
            JsonObject m = mesh(r);
            String first = str(m, "unicastAddr");
            m.addProperty("unicastAddr", String.format("%04X", Integer.parseInt(first, 16) + Math.max(1, r.i("count", 1))));
            return first;
        });
        // a provisioned node joins the family, reached through the family's mesh gateway
        on(HttpUrl.BLUETOOTH_MESH_NODE_ADD, r -> {
            JsonObject m = mesh(r);
            String pid = r.need("productId"), mac = r.need("mac");
            JsonObject d = newDevice(md5(pid.toLowerCase() + mac.toLowerCase()), pid, mac, str(m, "familyId"), r.s("roomId"));
            d.addProperty("unicastAddr", Integer.parseInt(r.need("unicastAddr"), 16));
            d.add("extAddr", r.params.get("unicastAddr"));
            for (JsonObject gw : store.where("devices", "familyId", str(m, "familyId"), "lineType", lineType("WIFI_BLE_SIG_MESH"))) gateway(d, gw);
            return OK;
        });
        // the gateway takes its address: the mesh's next free one moves past it
        on(HttpUrl.BLUETOOTH_MESH_GATEWAY_ADD_BIND, r -> {
            JsonObject m = mesh(r), d = newDevice(r.need("did"), r.need("productId"), r.need("mac"), str(m, "familyId"), null);
            int address = Integer.parseInt(r.need("unicastAddr"), 16);
            d.addProperty("unicastAddr", address);
            if (address >= Integer.parseInt(str(m, "unicastAddr"), 16)) m.addProperty("unicastAddr", String.format("%04X", address + 1));
            StubCloud.devices.sync();
            return str(d, "deviceId");
        });
        on(HttpUrl.BLUETOOTH_MESH_NODE_DELETE, r -> {
            unbind(device(r, r.need("deviceId")));
            return OK;
        });
        on(HttpUrl.BLUETOOTH_MESH_GATEWAY_REMOVE, r -> {
            JsonObject gw = must(store.find("devices", "familyId", str(family(r, r.need("familyId")), "id"), "deviceUid", r.need("gatewayUid")), NOT_FOUND, "gateway not found");
            for (JsonObject sub : store.where("devices", "gatewayUid", str(gw, "deviceUid"))) {
                if (sub == gw) continue;
                sub.remove("gatewayUid");
                sub.remove("gateway");
            }
            unbind(gw);
            return OK;
        });
    }

    /** the mesh named by meshUUID (= its meshId), of one of the user's families */
    private static JsonObject mesh(Req r) {
        JsonObject m = must(store.find("meshes", "meshId", r.need("meshUUID")), NOT_FOUND, "mesh not found");
        family(r, str(m, "familyId"));
        return m;
    }

    /** binds a device the app has just added: a new row, or the activated unbound one */
    private static JsonObject newDevice(String uid, String productId, String mac, String familyId, String roomId) {
        JsonObject product = must(store.find("products", "id", productId), NOT_FOUND, "product not found"), d = store.find("devices", "deviceUid", uid);
        if (d != null && familyId.equals(str(d, "familyId"))) throw new CloudError(GATEWAY_ADDED, "the device is already in this family");
        if (d != null && d.has("familyId")) throw new CloudError(BOUND_ELSEWHERE, "the device is bound to another account");
        if (d == null) {
            d = new JsonObject();
            d.addProperty("deviceId", "d" + store.newId());
            d.addProperty("deviceUid", uid);
            d.addProperty("productId", productId);
            d.add("deviceName", product.get("name"));
            d.addProperty("mac", mac);
            store.fill(d);
            store.table("devices").add(d);
        }
        bind(d, familyId, roomId);
        return d;
    }

    /** a mesh sub-device is reached through this gateway (TBDevice.gateway and gatewayUid) */
    static void gateway(JsonObject d, JsonObject gw) {
        JsonObject ref = new JsonObject();
        for (String[] k : new String[][]{{"id", "deviceId"}, {"productId", "productId"}, {"uid", "deviceUid"}, {"mac", "mac"}}) ref.add(k[0], gw.get(k[1]));
        d.add("gateway", ref);
        d.add("gatewayUid", gw.get("deviceUid"));
    }

    static String lineType(String name) {
        return str(store.obj("lineTypes"), name);
    }

    static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void scene() {
        on(HttpUrl.SCENE_LINKAGE_SCENE_LIST, r -> StubCloud.page(store.where("scenes", "familyId", str(family(r, r.need("familyId")), "id"), "type", "0"), r));
        on(HttpUrl.SCENE_LINKAGE_SCENE_DETAIL, r -> owned(r, "scenes", r.need("id")));
        on(HttpUrl.SCENE_LINKAGE_ADD_SCENE, r -> {
            family(r, r.need("familyId"));
            JsonObject scene = fields(new JsonObject(), r, "familyId", "sceneName", "actions");
            scene.addProperty("type", 0);
            return str(store.add("scenes", scene), "id");
        });
        on(HttpUrl.SCENE_LINKAGE_EDIT_SCENE, r -> fields(owned(r, "scenes", r.need("id")), r, "sceneName", "actions"));
        // each action goes to its device while the device is in the scene's family
        on(HttpUrl.SCENE_LINKAGE_SCENE_EXECUTE, r -> {
            JsonObject scene = owned(r, "scenes", r.need("id"));
            for (JsonElement a : actions(scene)) StubCloud.devices.command(store.find("devices", "deviceId",
                    str(a.getAsJsonObject(), "deviceId"), "familyId", str(scene, "familyId")), str(a.getAsJsonObject(), "command"));
            return OK;
        });
        on(HttpUrl.SCENE_LINKAGE_DELETE_SCENE, r -> {
            store.table("scenes").remove(owned(r, "scenes", r.need("id")));
            return OK;
        });
        // the scenes of a device's panel (type 1; deviceId null: all of the family), and the recommended ones of a
        // device's (or a product's) panel
        on(HttpUrl.SCENE_LINKAGE_CUSTOM_SCENE_LIST, r -> store.where("scenes", "familyId", str(family(r, r.need("familyId")), "id"),
                "deviceId", empty(r.s("deviceId")), "type", "1"));
        on(HttpUrl.SCENE_LINKAGE_RECOMMEND_SCENE_LIST, r -> store.where("recommendScenes", "productId",
                store.find("devices", "deviceId", r.need("id")) != null ? str(device(r, r.s("id")), "productId") : r.s("id")));
        on(HttpUrl.SCENE_LINKAGE_CUSTOM_SCENE_ADD_EDIT, r -> {
            family(r, r.need("familyId"));
            device(r, r.need("deviceId"));
            JsonObject scene = empty(r.s("id")) == null ? store.add("scenes", new JsonObject()) : owned(r, "scenes", r.s("id"));
            return str(fields(scene, r, "familyId", "sceneName", "actions", "deviceId", "type", "picture"), "id");
        });
        // an action added with a sceneId joins that scene's list of actions
        on(HttpUrl.SCENE_LINKAGE_ADD_SCENE_ACTION, r -> {
            JsonObject a = addFor(r, "sceneActions", "familyId", "deviceId", "command");
            if (empty(r.s("sceneId")) != null) {
                JsonObject scene = owned(r, "scenes", r.s("sceneId"));
                JsonArray list = actions(scene);
                list.add(a);
                scene.addProperty("actions", list.toString());
            }
            return str(a, "id");
        });
        // the scenes that hold the edited action run its new command
        on(HttpUrl.SCENE_LINKAGE_EDIT_SCENE_ACTION, r -> {
            JsonObject a = edit(r, "sceneActions", "command");
            for (JsonObject scene : store.where("scenes")) {
                JsonArray list = actions(scene);
                for (JsonElement e : list) if (r.s("id").equals(str(e.getAsJsonObject(), "id"))) e.getAsJsonObject().add("command", a.get("command"));
                scene.addProperty("actions", list.toString());
            }
            return OK;
        });
        on(HttpUrl.SCENE_LINKAGE_ADD_LINKAGE_ACTION, r -> str(addFor(r, "linkageActions", "familyId", "linkageId", "actionType", "deviceId", "command", "targetSceneId"), "id"));
        on(HttpUrl.SCENE_LINKAGE_EDIT_LINKAGE_ACTION, r -> {
            edit(r, "linkageActions", "actionType", "command", "linkageId", "targetSceneId");
            return OK;
        });
        on(HttpUrl.SCENE_LINKAGE_ADD_LINKAGE_CONDITION, r -> {
            JsonObject out = new JsonObject();
            out.add("id", addFor(r, "linkageConditions", "familyId", "linkageId", "deviceId", "inputType", "compareType", "inputIndex", "inputValue", "indexInfo").get("id"));
            return out;
        });
        on(HttpUrl.SCENE_LINKAGE_EDIT_LINKAGE_CONDITION, r -> {
            edit(r, "linkageConditions", "inputType", "compareType", "inputIndex", "inputValue", "indexInfo");
            return OK;
        });
    }

    /** a new action or condition row for a device of the user, named after the device */
    private static JsonObject addFor(Req r, String table, String... names) {
        JsonObject row = fields(new JsonObject(), r, names);
        if (r.i("inputType", 0) == 1) family(r, r.need("familyId")); // a time condition has no device
        else row.add("deviceName", device(r, r.need("deviceId")).get("deviceName"));
        return store.add(table, row);
    }

    /** edits the action or condition "id"; a deleted one answers 200304 */
    private static JsonObject edit(Req r, String table, String... names) {
        must(store.find(table, "id", r.need("id")), ACTION_DELETED, "it has been deleted");
        return fields(owned(r, table, r.s("id")), r, names);
    }

    /** a scene's actions: the JSON list of SceneActionEntity it keeps as text */
    private static JsonArray actions(JsonObject scene) {
        JsonElement list = JsonParser.parseString(String.valueOf(str(scene, "actions")));
        return list.isJsonArray() ? list.getAsJsonArray() : new JsonArray();
    }
}
