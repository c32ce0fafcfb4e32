/*
 * Part of the stand-in vendor IoT cloud: the MQTT broker (Moquette, 127.0.0.1:18830, anonymous) and simulated Wi-Fi
 * devices standing in for the hardware. Each subscribes to tsmart/<uid>/cmd, applies the data points to its store row,
 * reports them on tsmart/<uid>/report and says it is online on tsmart/<uid>/online (retained; offline as last will).
 * A gateway applies an item whose mac is one of its mesh sub-devices' extAddr to that sub-device.
 */
package com.velrivik.stub.cloud;

import static com.velrivik.stub.cloud.CloudStore.num;
import static com.velrivik.stub.cloud.CloudStore.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.moquette.broker.Server;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class SimDevices {
    static final int CMD_CONTROL = 99;
    /** line types that reach the cloud over Wi-Fi */
    private static final String[] MQTT_LINE_TYPES = {"WIFI", "HONEYCOMB", "NB", "WIFI_BLUETOOTH", "WIFI_BLE_SIG_MESH"};
    private static final String BROKER = "tcp://" + StubCloud.HOST + ":" + StubCloud.MQTT_PORT;

    private final CloudStore store;
    private final Map<String, MqttClient> clients = new ConcurrentHashMap<>();
    /** the cloud's own connection, which sends scene and group commands to devices */
    private MqttClient cloud;
    private long msgId;

    SimDevices(CloudStore store) {
        this.store = store;
    }

    void start() throws IOException {
        Properties p = new Properties();
        p.setProperty("host", StubCloud.HOST);
        p.setProperty("port", String.valueOf(StubCloud.MQTT_PORT));
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        new Server().startServer(p);
        try {
            cloud = new MqttClient(BROKER, "stub-cloud", new MemoryPersistence());
            cloud.connect();
        } catch (MqttException e) {
            throw new IOException("cloud MQTT client did not connect", e);
        }
        sync();
    }

    /** Runs a device for every Wi-Fi device row and stops those whose row is gone. */
    synchronized void sync() {
        Set<String> uids = new HashSet<>();
        synchronized (store) {
            for (JsonObject d : store.where("devices"))
                for (String type : MQTT_LINE_TYPES) if (str(store.obj("lineTypes"), type).equals(str(d, "lineType"))) uids.add(str(d, "deviceUid"));
        }
        for (String uid : clients.keySet()) if (!uids.contains(uid)) close(clients.remove(uid));
        for (String uid : uids) {
            if (clients.containsKey(uid)) online(uid);
            else connect(uid);
        }
    }

    /** Connects a device (three tries: a slow first start of the broker may drop a connection). */
    private void connect(String uid) {
        for (int attempt = 1; ; attempt++) {
            MqttClient c = null;
            try {
                c = new MqttClient(BROKER, "sim-" + uid, new MemoryPersistence());
                MqttConnectOptions o = new MqttConnectOptions();
                o.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
                o.setWill("tsmart/" + uid + "/online", status(uid, 0), 1, true);
                c.connect(o);
                MqttClient device = c;
                c.subscribe("tsmart/" + uid + "/cmd", 1, (topic, msg) -> onCommand(device, uid, new String(msg.getPayload(), StandardCharsets.UTF_8)));
                c.publish("tsmart/" + uid + "/online", online(uid), 1, true);
                clients.put(uid, c);
                return;
            } catch (MqttException e) {
                close(c);
                if (attempt == 3) throw new IllegalStateException("simulated device " + uid + " did not connect: " + e, e);
            }
        }
    }

    private static void close(MqttClient c) {
        try {
            if (c != null) c.disconnectForcibly(0, 1000);
        } catch (MqttException ignored) {
            // not connected
        }
    }

    /** Sends a command (JSON list of {"i","t","v"}) to a device, through its gateway for a mesh sub-device. */
    void command(JsonObject device, String command) {
        if (device == null || command == null) return;
        String gateway = str(device, "gatewayUid");
        JsonObject data = new JsonObject();
        data.addProperty("cmd", CMD_CONTROL);
        data.addProperty("mac", str(device, "extAddr"));
        data.add("command", JsonParser.parseString(command));
        try {
            cloud.publish("tsmart/" + (gateway != null ? gateway : str(device, "deviceUid")) + "/cmd",
                    data.toString().getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            throw new CloudError(500, "device command not sent: " + e.getMessage());
        }
    }

    /** marks the device's row online; returns its status message */
    private byte[] online(String uid) {
        synchronized (store) {
            store.find("devices", "deviceUid", uid).addProperty("online", 1);
        }
        return status(uid, 1);
    }

    private byte[] status(String uid, int online) {
        JsonObject status = new JsonObject();
        synchronized (store) {
            status.addProperty("deviceId", str(store.find("devices", "deviceUid", uid), "deviceId"));
        }
        status.addProperty("online", online);
        return status.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A command is a list of MqttData {"cmd","mac","command":[{"i","t","v"}]} (or one of them). */
    private void onCommand(MqttClient c, String uid, String payload) throws MqttException {
        JsonElement json = JsonParser.parseString(payload);
        JsonArray datas = json.isJsonArray() ? json.getAsJsonArray() : new JsonArray();
        if (json.isJsonObject()) datas.add(json);
        JsonArray report = new JsonArray();
        JsonObject common = new JsonObject();
        common.addProperty("uid", uid);
        synchronized (store) {
            JsonObject self = store.find("devices", "deviceUid", uid);
            if (self == null) return;
            common.addProperty("productId", str(self, "productId"));
            common.addProperty("msgId", ++msgId);
            for (JsonElement e : datas) {
                JsonObject data = e.getAsJsonObject();
                JsonObject sub = data.has("mac") ? store.find("devices", "gatewayUid", uid, "extAddr", str(data, "mac")) : null;
                JsonObject target = sub != null ? sub : self, rec = new JsonObject();
                rec.add("mac", target.get("extAddr"));
                rec.addProperty("cmd", num(data, "cmd", 0));
                rec.add("command", apply(target, data.getAsJsonArray("command")));
                report.add(rec);
            }
        }
        JsonObject response = new JsonObject();
        response.add("common", common);
        response.add("data", report);
        c.publish("tsmart/" + uid + "/report", response.toString().getBytes(StandardCharsets.UTF_8), 1, false);
    }

    /** writes each known point {"i","t","v"} into the pointDataMap (numbers within min/max); returns them by attribute */
    private JsonObject apply(JsonObject device, JsonArray command) {
        JsonObject applied = new JsonObject(), points = device.getAsJsonObject("pointDataMap"), quick = device.getAsJsonObject("quickSwichConfigDataMap");
        if (command == null) return applied;
        for (JsonElement e : command) {
            JsonObject attr = e.getAsJsonObject();
            JsonObject def = store.find("points", "productId", str(device, "productId"), "pointIndex", str(attr, "i"));
            if (def == null) continue;
            String value = str(attr, "v");
            JsonElement v = attr.get("v");
            if (v != null && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                double n = Math.max(def.has("minValue") ? def.get("minValue").getAsDouble() : 0, Math.min(def.get("maxValue").getAsDouble(), v.getAsDouble()));
                boolean whole = num(def, "dataType", 0) != num(store.obj("dataTypes"), "FLOAT", 0);
                value = whole ? String.valueOf((long) n) : String.valueOf(n);
                attr.addProperty("v", whole ? (Number) (long) n : (Number) n);
            }
            String key = str(def, "pointAttribute");
            points.add(key, CloudStore.rec(def, value));
            if (quick != null && quick.has(key)) quick.add(key, CloudStore.rec(def, value));
            applied.add(key, attr);
        }
        return applied;
    }
}
