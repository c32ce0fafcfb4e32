/*
 * Part of the stand-in vendor IoT cloud: the MQTT broker (Moquette, 127.0.0.1:18830, anonymous) and the simulated
 * Wi-Fi devices that stand in for real hardware. Each device subscribes to tsmart/<uid>/cmd, applies the commanded
 * data points to its row in the store and publishes the report on tsmart/<uid>/report; it announces itself on
 * tsmart/<uid>/online (retained, with an offline last will). A gateway applies a command whose mac is a mesh
 * sub-device's extAddr to that sub-device.
 */
package com.velrivik.stub.cloud;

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
    /** line types a device reaches the cloud with over Wi-Fi (see seed.json "lineTypes") */
    static final int CMD_CONTROL = 99;
    private static final String[] MQTT_LINE_TYPES = {"WIFI", "HONEYCOMB", "NB", "WIFI_BLUETOOTH", "WIFI_BLE_SIG_MESH"};

    private final CloudStore store;
    private final Server broker = new Server();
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
        p.setProperty("websocket_port", "disabled");
        broker.startServer(p);
        try {
            cloud = new MqttClient("tcp://" + StubCloud.HOST + ":" + StubCloud.MQTT_PORT, "stub-cloud", new MemoryPersistence());
            cloud.connect();
        } catch (MqttException e) {
            throw new IOException("cloud MQTT client did not connect", e);
        }
        sync();
    }

    /** Starts a device for every Wi-Fi device row with a uid and stops those whose row is gone. */
    synchronized void sync() {
        Set<String> uids = new HashSet<>();
        synchronized (store) {
            for (JsonObject d : store.where("devices")) if (isMqtt(d) && d.has("deviceUid")) uids.add(CloudStore.str(d, "deviceUid"));
        }
        for (String uid : clients.keySet())
            if (!uids.contains(uid)) {
                try {
                    clients.remove(uid).disconnectForcibly(0, 1000);
                } catch (MqttException ignored) {
                    // already gone
                }
            }
        for (String uid : uids) if (!clients.containsKey(uid)) connect(uid);
    }

    private boolean isMqtt(JsonObject device) {
        int lineType = CloudStore.num(device, "lineType", -1);
        JsonObject types = store.obj("lineTypes");
        for (String name : MQTT_LINE_TYPES) if (CloudStore.num(types, name, -2) == lineType) return true;
        return false;
    }

    private void connect(String uid) {
        try {
            MqttClient c = new MqttClient("tcp://" + StubCloud.HOST + ":" + StubCloud.MQTT_PORT, "sim-" + uid, new MemoryPersistence());
            MqttConnectOptions o = new MqttConnectOptions();
            o.setCleanSession(true);
            o.setWill("tsmart/" + uid + "/online", online(uid, 0), 1, true);
            c.connect(o);
            c.subscribe("tsmart/" + uid + "/cmd", 1, (topic, msg) -> onCommand(c, uid, new String(msg.getPayload(), StandardCharsets.UTF_8)));
            c.publish("tsmart/" + uid + "/online", online(uid, 1), 1, true);
            clients.put(uid, c);
        } catch (MqttException e) {
            throw new IllegalStateException("simulated device " + uid + " did not connect", e);
        }
    }

    /** Sends a command (JSON list of {"i","t","v"}) to a device, through its gateway for a mesh sub-device. */
    void command(JsonObject device, String command) {
        if (device == null || command == null) return;
        String gateway = CloudStore.str(device, "gatewayUid");
        JsonObject data = new JsonObject();
        data.addProperty("cmd", CMD_CONTROL);
        data.addProperty("mac", CloudStore.str(device, "extAddr"));
        data.add("command", JsonParser.parseString(command));
        try {
            cloud.publish("tsmart/" + (gateway != null ? gateway : CloudStore.str(device, "deviceUid")) + "/cmd",
                    data.toString().getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            throw new CloudError(500, "device command not sent: " + e.getMessage());
        }
    }

    private byte[] online(String uid, int online) {
        JsonObject status = new JsonObject();
        synchronized (store) {
            JsonObject d = store.find("devices", "deviceUid", uid);
            status.addProperty("deviceId", CloudStore.str(d, "deviceId"));
            if (d != null) d.addProperty("online", online);
        }
        status.addProperty("online", online);
        return status.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A command is one MqttData {"cmd","mac","command":[{"i","t","v"}]} or a list of them (gateway sub-devices). */
    private void onCommand(MqttClient c, String uid, String payload) throws MqttException {
        JsonElement json = JsonParser.parseString(payload);
        JsonArray datas = json.isJsonArray() ? json.getAsJsonArray() : new JsonArray();
        if (json.isJsonObject()) datas.add(json);
        JsonArray report = new JsonArray();
        JsonObject common = new JsonObject();
        common.addProperty("uid", uid);
        synchronized (store) {
            common.addProperty("msgId", ++msgId);
            JsonObject self = store.find("devices", "deviceUid", uid);
            if (self == null) return;
            common.addProperty("productId", CloudStore.str(self, "productId"));
            for (JsonElement e : datas) {
                JsonObject data = e.getAsJsonObject();
                String mac = CloudStore.str(data, "mac");
                JsonObject sub = mac == null ? null : store.find("devices", "gatewayUid", uid, "extAddr", mac);
                JsonObject target = sub != null ? sub : self;
                JsonObject rec = new JsonObject();
                rec.addProperty("mac", CloudStore.str(target, "extAddr"));
                rec.addProperty("cmd", CloudStore.num(data, "cmd", 0));
                rec.add("command", apply(target, data.getAsJsonArray("command")));
                report.add(rec);
            }
        }
        JsonObject response = new JsonObject();
        response.add("common", common);
        response.add("data", report);
        c.publish("tsmart/" + uid + "/report", response.toString().getBytes(StandardCharsets.UTF_8), 1, false);
    }

    /**
     * Writes each attribute {"i","t","v"} to the device's pointDataMap (keyed by the product point's pointAttribute),
     * numbers clamped to the point's min/max, and returns the applied attributes keyed the same way.
     */
    private JsonObject apply(JsonObject device, JsonArray command) {
        JsonObject applied = new JsonObject();
        if (command == null) return applied;
        JsonObject points = device.getAsJsonObject("pointDataMap");
        if (points == null) device.add("pointDataMap", points = new JsonObject());
        String productId = CloudStore.str(device, "productId");
        for (JsonElement e : command) {
            JsonObject attr = e.getAsJsonObject();
            JsonObject def = store.find("points", "productId", productId, "pointIndex", CloudStore.str(attr, "i"));
            if (def == null) continue;
            JsonElement v = attr.get("v");
            String value = v == null || v.isJsonNull() ? "" : v.getAsString();
            if (v != null && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                double n = Math.max(def.get("minValue").getAsDouble(), Math.min(def.get("maxValue").getAsDouble(), v.getAsDouble()));
                boolean whole = CloudStore.num(def, "dataType", 0) != CloudStore.num(store.obj("dataTypes"), "FLOAT", -1);
                value = whole ? String.valueOf((long) n) : String.valueOf(n);
                attr.addProperty("v", whole ? (Number) (long) n : (Number) n);
            }
            JsonObject rec = new JsonObject();
            rec.addProperty("pointIndex", def.get("pointIndex").getAsInt());
            rec.addProperty("type", CloudStore.num(def, "dataType", 0));
            rec.addProperty("value", value);
            String key = CloudStore.str(def, "pointAttribute");
            points.add(key, rec);
            JsonObject quick = device.getAsJsonObject("quickSwichConfigDataMap");
            if (quick != null && quick.has(key)) quick.add(key, rec.deepCopy());
            applied.add(key, attr);
        }
        return applied;
    }
}
