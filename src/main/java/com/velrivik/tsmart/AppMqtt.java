package com.velrivik.tsmart;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velrivik.lib.itv.ITVTools;
import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.lib.mqtt.MqttCommand;
import com.velrivik.lib.mqtt.MqttSendCallback;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.entity.DeviceOnlineStatus;
import com.velrivik.tsmart.entity.MqttData;
import com.velrivik.tsmart.entity.MqttDataRec;
import com.velrivik.tsmart.entity.MqttResponse;
import com.velrivik.tsmart.interfaces.DeviceAttribueUpdateCallback;
import com.velrivik.tsmart.interfaces.DeviceOnlineStatusCallback;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's MQTT link to its Wi-Fi devices (Paho), to the broker TSmartEnvironment.getMqttHostPort()
 * gives. It connects when first used (the screens that use it open after login) and retries every 5 s
 * until the broker answers; publishes made before that are sent once connected.
 * <p>
 * Topics and payloads (JSON, UTF-8, QoS 1):
 * <ul>
 * <li>app -> device, {@code tsmart/<deviceUid>/cmd}: a list of MqttData,
 * {@code [{"cmd":99,"mac":"<extAddr>","command":[{"i":1,"t":7,"v":true}]}]}; sendDataPoint sends one
 * item with cmd 99 and the device's extAddr, sendSubDataPoint sends the given items to the gateway's uid.</li>
 * <li>device -> app, {@code tsmart/<deviceUid>/report}: MqttResponse&lt;List&lt;MqttDataRec&gt;&gt;,
 * {@code {"common":{"uid":"<deviceUid>","productId":"<productId>","msgId":1},"data":[{"mac":"<extAddr>",
 * "cmd":99,"command":{"<pointAttribute>":{"i":1,"t":7,"v":true}}}]}}</li>
 * <li>device -> app, {@code tsmart/<deviceUid>/online} (retained): {@code {"deviceId":"<deviceId>","online":1}}
 * (0 = offline), or a list of such objects.</li>
 * </ul>
 * Callbacks run on the main thread; a newly registered online callback first gets the last known states.
 */
public class AppMqtt {
    public static final int CMD_CONTROL = 99;
    private static final String TAG = "AppMqtt";
    private static final Type REPORT_TYPE = new TypeToken<MqttResponse<List<MqttDataRec>>>() {}.getType();
    private static final Type ONLINE_LIST_TYPE = new TypeToken<List<DeviceOnlineStatus>>() {}.getType();
    private static AppMqtt sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private final List<DeviceOnlineStatusCallback> onlineCallbacks = new CopyOnWriteArrayList<>();
    private final List<DeviceAttribueUpdateCallback> attributeCallbacks = new CopyOnWriteArrayList<>();
    private final Map<String, DeviceOnlineStatus> onlineStates = new LinkedHashMap<>();
    private final List<Object[]> pending = new ArrayList<>();
    private MqttAsyncClient client;

    public static synchronized AppMqtt instance() {
        if (sInstance == null) {
            sInstance = new AppMqtt();
            sInstance.connect();
        }
        return sInstance;
    }

    private void connect() {
        try {
            client = new MqttAsyncClient("tcp://" + TSmartEnvironment.getMqttHostPort(),
                    "app-" + UUID.randomUUID(), new MemoryPersistence());
            client.setCallback(mqttCallback);
            tryConnect();
        } catch (MqttException e) {
            Log.e(TAG, "MQTT client not created", e);
        }
    }

    private void tryConnect() {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setAutomaticReconnect(true);
        try {
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.w(TAG, "MQTT connect failed, retrying in 5 s: " + exception);
                    handler.postDelayed(AppMqtt.this::tryConnect, 5000);
                }
            });
        } catch (MqttException e) {
            Log.w(TAG, "MQTT connect failed, retrying in 5 s", e);
            handler.postDelayed(this::tryConnect, 5000);
        }
    }

    private final MqttCallbackExtended mqttCallback = new MqttCallbackExtended() {
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            try {
                client.subscribe(new String[]{"tsmart/+/report", "tsmart/+/online"}, new int[]{1, 1});
            } catch (MqttException e) {
                Log.e(TAG, "MQTT subscribe failed", e);
            }
            List<Object[]> toSend;
            synchronized (pending) {
                toSend = new ArrayList<>(pending);
                pending.clear();
            }
            for (Object[] item : toSend) publish((MqttCommand) item[0], (MqttSendCallback) item[1]);
        }

        @Override
        public void connectionLost(Throwable cause) {
            Log.w(TAG, "MQTT connection lost: " + cause);
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
            // An exception here would make Paho drop the connection, so a bad message is only logged.
            try {
                if (topic.endsWith("/report")) onReport(payload);
                else if (topic.endsWith("/online")) onOnline(payload);
            } catch (RuntimeException e) {
                Log.w(TAG, "bad message on " + topic + ": " + payload, e);
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    };

    private void onReport(String payload) {
        MqttResponse<List<MqttDataRec>> response = gson.fromJson(payload, REPORT_TYPE);
        if (response.getData() != null) {
            for (MqttDataRec rec : response.getData()) {
                if (rec.getCommand() == null) continue;
                for (TBAttribute attribute : rec.getCommand().values()) {
                    if (attribute.getT() != null) attribute.setV(ITVTools.typedValue(attribute.getT(), attribute.getV()));
                }
            }
        }
        handler.post(() -> {
            for (DeviceAttribueUpdateCallback callback : attributeCallbacks) callback.onDeviceAttributeUpdate(response);
        });
    }

    private void onOnline(String payload) {
        JsonElement json = JsonParser.parseString(payload);
        List<DeviceOnlineStatus> list = json.isJsonArray() ? gson.fromJson(json, ONLINE_LIST_TYPE)
                : Collections.singletonList(gson.fromJson(json, DeviceOnlineStatus.class));
        handler.post(() -> {
            for (DeviceOnlineStatus status : list) onlineStates.put(status.getDeviceId(), status);
            for (DeviceOnlineStatusCallback callback : onlineCallbacks) callback.onlineStatusChange(list);
        });
    }

    public void registerOnlineStatusCallback(DeviceOnlineStatusCallback callback) {
        if (onlineCallbacks.contains(callback)) return;
        onlineCallbacks.add(callback);
        handler.post(() -> {
            if (!onlineStates.isEmpty() && onlineCallbacks.contains(callback)) {
                callback.onlineStatusChange(new ArrayList<>(onlineStates.values()));
            }
        });
    }

    public void unregisterOnlineStatusCallback(DeviceOnlineStatusCallback callback) {
        onlineCallbacks.remove(callback);
    }

    public void registerDeviceAttributeUpdateCallback(DeviceAttribueUpdateCallback callback) {
        if (!attributeCallbacks.contains(callback)) attributeCallbacks.add(callback);
    }

    public void unregisterDeviceAttributeUpdateCallback(DeviceAttribueUpdateCallback callback) {
        attributeCallbacks.remove(callback);
    }

    /** Sets the device's data points: one cmd-99 item addressed to its extAddr, on its own uid's topic. */
    public void sendDataPoint(TBDevice device, List<TBAttribute> attributes, MqttSendCallback callback) {
        if (device == null) return;
        MqttData data = new MqttData();
        data.setCmd(CMD_CONTROL);
        data.setMac(device.getExtAddr());
        data.setCommand(attributes);
        sendSubDataPoint(device.getProductId(), device.getDeviceUid(), Collections.singletonList(data), callback);
    }

    /** Sends the items to the device (or gateway) with this uid; productId is kept in the log line. */
    public void sendSubDataPoint(String productId, String uid, List<MqttData> datas, MqttSendCallback callback) {
        MqttCommand command = new MqttCommand("tsmart/" + uid + "/cmd", gson.toJson(datas));
        Log.i(TAG, "send productId=" + productId + " " + command.getTopic() + " " + command.getPayload());
        synchronized (pending) {
            if (client == null || !client.isConnected()) {
                pending.add(new Object[]{command, callback});
                return;
            }
        }
        publish(command, callback);
    }

    private void publish(MqttCommand command, MqttSendCallback callback) {
        try {
            client.publish(command.getTopic(), command.getPayload().getBytes(StandardCharsets.UTF_8), 1, false, null,
                    new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            done(command, 0, callback);
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            done(command, exception instanceof MqttException
                                    ? ((MqttException) exception).getReasonCode() : MqttException.REASON_CODE_CLIENT_EXCEPTION, callback);
                        }
                    });
        } catch (MqttException e) {
            done(command, e.getReasonCode(), callback);
        }
    }

    private void done(MqttCommand command, int result, MqttSendCallback callback) {
        command.setResult(result);
        if (callback != null) handler.post(() -> callback.onSendComplete(command));
    }
}
