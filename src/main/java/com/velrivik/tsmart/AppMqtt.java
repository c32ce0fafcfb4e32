/*
 * Keeps one Paho client for the process and carries device traffic both ways. instance() builds
 * the client on the first call and starts connect(), which reschedules itself until the first
 * connection succeeds. connectComplete then subscribes and flushes the publishes queued while
 * offline. Reports and online states are parsed in messageArrived and handed to the registered
 * callbacks on the main thread. sendDataPoint wraps attributes into a control message, and
 * sendSubDataPoint publishes it or queues it.
 */
package com.velrivik.tsmart;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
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

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MQTT link to the Wi-Fi devices (Paho), broker TSmartEnvironment.getMqttHostPort(); connects on first use
 * (after login), retries every 5 s, sends queued publishes once connected. Callbacks run on the main thread.
 * Topics (JSON, QoS 1):
 * tsmart/<deviceUid>/cmd    app -> device: [{"cmd":99,"mac":"<extAddr>","command":[{"i":1,"t":7,"v":true}]}]
 * tsmart/<deviceUid>/report device -> app: {"common":{"uid":"<deviceUid>","productId":"..","msgId":1},
 *                           "data":[{"mac":"<extAddr>","cmd":99,"command":{"<pointAttribute>":{"i":1,"t":7,"v":true}}}]}
 * tsmart/<deviceUid>/online device -> app, retained: {"deviceId":"<deviceId>","online":1} (0 offline)
 */
public class AppMqtt implements MqttCallbackExtended {
    /**
     * The cmd value of every message that sendDataPoint builds.
     */
    public static final int CMD_CONTROL = 99;
    private static final String TAG = "AppMqtt";
    private static AppMqtt sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    /**
     * Copy-on-write lists let a callback register or unregister while the list is being walked.
     */
    private final List<DeviceOnlineStatusCallback> onlineCallbacks = new CopyOnWriteArrayList<>();
    private final List<DeviceAttribueUpdateCallback> attributeCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Publishes waiting for a connection; this list is read and written only inside synchronized
     * (pending).
     */
    private final List<Runnable> pending = new ArrayList<>();
    private MqttAsyncClient client;

    public static synchronized AppMqtt instance() {
        if (sInstance == null) {
            sInstance = new AppMqtt();
            try {
                // Each process uses a random client id with in-memory persistence, so unsent QoS 1
                // messages do not outlive the process.
                sInstance.client = new MqttAsyncClient("tcp://" + TSmartEnvironment.getMqttHostPort(),
                        "app-" + UUID.randomUUID(), new MemoryPersistence());
                sInstance.client.setCallback(sInstance);
                sInstance.connect();
            } catch (MqttException e) {
                // The instance is still kept and returned, so later calls do not try to create the
                // client again.
                Log.e(TAG, "MQTT client not created", e);
            }
        }
        return sInstance;
    }

    private void connect() {
        MqttConnectOptions options = new MqttConnectOptions();
        // Automatic reconnect covers drops after a connection has been made; the delayed retry
        // below covers a first connect that fails.
        options.setAutomaticReconnect(true);
        try {
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    Log.w(TAG, "MQTT connect failed, retrying in 5 s: " + exception);
                    // Retries run on the main looper every 5 s, with no limit.
                    handler.postDelayed(AppMqtt.this::connect, 5000);
                }
            });
        } catch (MqttException e) {
            handler.postDelayed(this::connect, 5000);
        }
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        try {
            // Runs after every connect and reconnect. Paho's default clean session drops
            // subscriptions, so they are made again each time. "+" matches one topic level, so the
            // topics of every device are received.
            client.subscribe(new String[]{"tsmart/+/report", "tsmart/+/online"}, new int[]{1, 1});
        } catch (MqttException e) {
            Log.e(TAG, "MQTT subscribe failed", e);
        }
        List<Runnable> queued;
        synchronized (pending) {
            // Copied and cleared under the lock, then run outside it. The check-and-add in
            // sendSubDataPoint takes the same lock, so no publish can be queued after the flush
            // and left behind.
            queued = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable publish : queued) publish.run();
    }

    @Override
    public void connectionLost(Throwable cause) {
        Log.w(TAG, "MQTT connection lost: " + cause);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
        try { // an exception here would make Paho drop the connection
            if (topic.endsWith("/report")) onReport(gson.fromJson(payload, new TypeToken<MqttResponse<List<MqttDataRec>>>() {}.getType()));
            else if (topic.endsWith("/online")) onOnline(gson.fromJson(payload, DeviceOnlineStatus.class));
        } catch (RuntimeException e) {
            Log.w(TAG, "bad message on " + topic + ": " + payload, e);
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    private void onReport(MqttResponse<List<MqttDataRec>> response) {
        // Gson reads every number as Double: give each value the Java type of its data type
        for (MqttDataRec rec : response.getData()) {
            for (TBAttribute attribute : rec.getCommand().values()) {
                // For example, an integer point that arrives as 1.0 is turned back into the Java
                // type that its t gives.
                attribute.setV(ITVTools.typedValue(attribute.getT(), attribute.getV()));
            }
        }
        // Callbacks receive the same response object, already converted in place.
        handler.post(() -> {
            for (DeviceAttribueUpdateCallback callback : attributeCallbacks) callback.onDeviceAttributeUpdate(response);
        });
    }

    private void onOnline(DeviceOnlineStatus status) {
        handler.post(() -> {
            // Each online message is delivered on its own, as a one-element list.
            for (DeviceOnlineStatusCallback callback : onlineCallbacks) callback.onlineStatusChange(Collections.singletonList(status));
        });
    }

    public void registerOnlineStatusCallback(DeviceOnlineStatusCallback callback) {
        // A callback that is already registered (compared by equals) is not added a second time.
        if (!onlineCallbacks.contains(callback)) onlineCallbacks.add(callback);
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

    public void sendDataPoint(TBDevice device, List<TBAttribute> attributes, MqttSendCallback callback) {
        // A null device sends nothing, and its callback is never called.
        if (device == null) return;
        MqttData data = new MqttData();
        data.setCmd(CMD_CONTROL);
        data.setMac(device.getExtAddr());
        data.setCommand(attributes);
        sendSubDataPoint(device.getProductId(), device.getDeviceUid(), Collections.singletonList(data), callback);
    }

    public void sendSubDataPoint(String productId, String uid, List<MqttData> datas, MqttSendCallback callback) {
        // The topic comes from uid and the payload is the JSON array of datas; productId is only
        // logged.
        MqttCommand command = new MqttCommand("tsmart/" + uid + "/cmd", gson.toJson(datas));
        Log.i(TAG, "product " + productId + " -> " + command.getTopic() + " " + command.getPayload());
        synchronized (pending) {
            if (!client.isConnected()) {
                pending.add(() -> publish(command, callback));
                return;
            }
        }
        publish(command, callback);
    }

    private void publish(MqttCommand command, MqttSendCallback callback) {
        try {
            // Sent with QoS 1 and not retained, so a device that connects later does not get it
            // from the broker.
            client.publish(command.getTopic(), command.getPayload().getBytes(StandardCharsets.UTF_8), 1, false, null,
                    new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken token) {
                            done(command, 0, callback);
                        }

                        @Override
                        public void onFailure(IMqttToken token, Throwable exception) {
                            // Failures that are not an MqttException are reported with
                            // REASON_CODE_CLIENT_EXCEPTION.
                            done(command, exception instanceof MqttException
                                    ? ((MqttException) exception).getReasonCode() : MqttException.REASON_CODE_CLIENT_EXCEPTION, callback);
                        }
                    });
        } catch (MqttException e) {
            done(command, e.getReasonCode(), callback);
        }
    }

    private void done(MqttCommand command, int result, MqttSendCallback callback) {
        // result is 0 on success and otherwise a Paho reason code. It is set even when there is no
        // callback, and the callback runs on the main thread.
        command.setResult(result);
        if (callback != null) handler.post(() -> callback.onSendComplete(command));
    }
}
