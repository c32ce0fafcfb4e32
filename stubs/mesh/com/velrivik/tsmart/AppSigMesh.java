/*
 * Stand-in for the vendor SIG-mesh stack and radio, in memory: a network per meshId; provisionDevice adds a
 * node at the cloud's unicast address, holding point values (status: onOff/lum/temp = points 1/3/4).
 * set/get attribute answer through the node-attribute callbacks, status changes go to the online
 * listeners; a group command reaches every node. Firmware: a node joins at version 1, updateSmart
 * installs 2. Errors: 1 no mesh, 2 address in use, 3 unknown node.
 */
package com.velrivik.tsmart;

import android.os.Handler;
import android.os.Looper;

import com.velrivik.lib.itv.DataTypeEnum;
import com.velrivik.lib.itv.ITVTools;
import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateVersion;
import com.velrivik.tsmart.interfaces.IAppSigMesh;
import com.velrivik.tsmart.interfaces.MeshOnlineStatusListener;
import com.velrivik.tsmart.interfaces.NodeAttributeUpdateCallback;
import com.velrivik.tsmart.interfaces.OnBindDeviceCallback;
import com.velrivik.tsmart.interfaces.OnDeviceVersionCallback;
import com.velrivik.tsmart.interfaces.OnKickOutCallback;
import com.velrivik.tsmart.interfaces.OnSetNetworkInfoCallback;
import com.velrivik.tsmart.mesh.MeshInfo;
import com.velrivik.tsmart.mesh.NodeInfo;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppSigMesh implements IAppSigMesh {
    private static final int ON_OFF = 1, LUM = 3, TEMP = 4, FIRMWARE = 2;
    private static AppSigMesh sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Map<Integer, Node>> networks = new HashMap<>();
    private final List<MeshOnlineStatusListener> onlineListeners = new CopyOnWriteArrayList<>();
    private final List<NodeAttributeUpdateCallback> attributeCallbacks = new CopyOnWriteArrayList<>();
    private MeshInfo meshInfo;

    private static class Node {
        final NodeInfo info = new NodeInfo();
        final Map<Integer, TBAttribute> points = new LinkedHashMap<>();
        int firmware = 1;
        String wifi;
    }

    public static synchronized AppSigMesh instance() {
        if (sInstance == null) sInstance = new AppSigMesh();
        return sInstance;
    }

    private Map<Integer, Node> nodes() {
        return meshInfo == null ? Collections.emptyMap() : networks.get(meshInfo.getMeshUUID());
    }

    public synchronized void initMeshInfo(String familyId, String meshId, String netKey, String appKey, int unicastAddr) {
        meshInfo = new MeshInfo(meshId);
        networks.putIfAbsent(meshId, new LinkedHashMap<>());
        reportStatus(nodes().values());
    }

    @Override
    public synchronized MeshInfo getMeshInfo() {
        return meshInfo;
    }

    /** The phone reaches the mesh through a proxy, so it needs at least one node. */
    @Override
    public synchronized boolean isMeshOnline() {
        return !nodes().isEmpty();
    }

    public synchronized void provisionDevice(String mac, byte[] serviceData, int unicastAddr, OnBindDeviceCallback callback) {
        if (meshInfo == null || nodes().containsKey(unicastAddr)) {
            int error = meshInfo == null ? 1 : 2;
            handler.post(() -> callback.onFail(unicastAddr, error));
            return;
        }
        Node node = new Node();
        node.info.setMeshAddress(unicastAddr);
        node.info.setDeviceUUID(Arrays.copyOf(serviceData, 16));
        byte[] deviceKey = new byte[16];
        new SecureRandom().nextBytes(deviceKey);
        node.info.setDeviceKey(deviceKey);
        nodes().put(unicastAddr, node);
        setAttribute(unicastAddr, Arrays.asList(TBAttribute.newTBAttribute(ON_OFF, DataTypeEnum.BOOL, false),
                TBAttribute.newShortAttribute(LUM, 100), TBAttribute.newShortAttribute(TEMP, 0)));
        handler.post(() -> callback.onComplete(node.info));
    }

    public synchronized void setNetworkInfo(int meshAddress, String ssid, String pwd, String mqttHostPort, OnSetNetworkInfoCallback callback) {
        Node node = nodes().get(meshAddress);
        if (node != null) node.wifi = ssid + " " + mqttHostPort;
        handler.post(() -> {
            if (node != null) callback.onSuccess(meshAddress);
            else callback.onFail(meshAddress, 3);
        });
    }

    /** Resets the node and drops it from the network; listeners see it go offline (onOff -1). */
    public synchronized void kickOut(int meshAddress, OnKickOutCallback callback) {
        Node node = nodes().remove(meshAddress);
        if (node != null) {
            node.info.setOnOff(-1);
            reportStatus(Collections.singletonList(node));
        }
        if (callback != null) handler.post(() -> callback.onKickOut(meshAddress, node != null));
    }

    public synchronized void setAttribute(int unicastAddr, List<TBAttribute> attributes) {
        Node node = nodes().get(unicastAddr);
        if (node == null) return;
        List<TBAttribute> applied = new ArrayList<>();
        for (TBAttribute a : attributes) {
            Object v = ITVTools.typedValue(a.getT(), a.getV());
            TBAttribute point = TBAttribute.newTBAttribute(a.getI(), DataTypeEnum.getDataType(a.getT()), v);
            node.points.put(a.getI(), point);
            if (a.getI() == ON_OFF) node.info.setOnOff((Boolean) ITVTools.typedValue(DataTypeEnum.BOOL.getValue(), v) ? 1 : 0);
            if (a.getI() == LUM) node.info.setLum(((Number) v).intValue());
            if (a.getI() == TEMP) node.info.setTemp(((Number) v).intValue());
            applied.add(point);
        }
        reportAttributes(unicastAddr, applied);
        reportStatus(Collections.singletonList(node));
    }

    /** The node answers with its values of the asked points; points it holds no value for are left out. */
    public synchronized void getAttribute(int unicastAddr, List<TBAttribute> attributes) {
        Node node = nodes().get(unicastAddr);
        if (node == null) return;
        List<TBAttribute> answer = new ArrayList<>();
        for (TBAttribute a : attributes) {
            if (node.points.containsKey(a.getI())) answer.add(node.points.get(a.getI()));
        }
        reportAttributes(unicastAddr, answer);
    }

    public synchronized void setGroupAttribute(int groupAddr, List<TBAttribute> attributes) {
        for (Integer address : new ArrayList<>(nodes().keySet())) setAttribute(address, attributes);
    }

    /** onUpper: 0 an update is available, -1 up to date, -2 unknown node. */
    public synchronized void queryDeviceVersion(int unicastAddr, OnDeviceVersionCallback callback) {
        Node node = nodes().get(unicastAddr);
        if (node == null) {
            handler.post(() -> callback.onUpper(-2));
            return;
        }
        FirmwareUpdateVersion version = new FirmwareUpdateVersion();
        version.setNewVersion("1." + FIRMWARE + ".0");
        version.setUpgrade(node.firmware < FIRMWARE);
        handler.post(() -> {
            callback.onUpper(version.isUpgrade() ? 0 : -1);
            callback.onResult(Collections.singletonList(version));
        });
    }

    /** Over-the-air update of the node from the firmware at this URL. */
    public synchronized void updateSmart(String firmwareUrl, int unicastAddr) {
        Node node = nodes().get(unicastAddr);
        if (node != null && firmwareUrl != null) node.firmware = FIRMWARE;
    }

    private void reportStatus(Iterable<Node> changed) {
        List<NodeInfo> infos = new ArrayList<>();
        for (Node node : changed) infos.add(node.info);
        if (!infos.isEmpty()) handler.post(() -> {
            for (MeshOnlineStatusListener listener : onlineListeners) listener.onlineMeshStatusChange(infos);
        });
    }

    private void reportAttributes(int unicastAddr, List<TBAttribute> attributes) {
        Map<Integer, List<TBAttribute>> map = Collections.singletonMap(unicastAddr, attributes);
        if (!attributes.isEmpty()) handler.post(() -> {
            for (NodeAttributeUpdateCallback callback : attributeCallbacks) callback.onNodeAttributeUpdate(map);
        });
    }

    /** A new listener first gets the status of every node. */
    public synchronized void registerOnlineStatusListener(MeshOnlineStatusListener listener) {
        if (onlineListeners.contains(listener)) return;
        onlineListeners.add(listener);
        List<NodeInfo> infos = new ArrayList<>();
        for (Node node : nodes().values()) infos.add(node.info);
        if (!infos.isEmpty()) handler.post(() -> listener.onlineMeshStatusChange(infos));
    }

    public void unregisterOnlineStatusListener(MeshOnlineStatusListener listener) {
        onlineListeners.remove(listener);
    }

    public void registerNodeAttributeUpdateCallback(NodeAttributeUpdateCallback callback) {
        if (!attributeCallbacks.contains(callback)) attributeCallbacks.add(callback);
    }

    public void unregisterNodeAttributeUpdateCallback(NodeAttributeUpdateCallback callback) {
        attributeCallbacks.remove(callback);
    }
}
