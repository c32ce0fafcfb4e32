/*
 * Stand-in for the vendor Bluetooth SIG-mesh stack and the mesh radio behind it. The mesh is kept in
 * memory: one network per meshId (initMeshInfo), nodes added by provisionDevice at the unicast address
 * the cloud assigned, each with its own status (onOff/lum/temp) and attribute values. Setting or getting
 * attributes answers through the node-attribute callbacks as a real node's status message would, and
 * status changes go to the online listeners. A group command reaches every node (the stand-in keeps no
 * group subscriptions). Firmware: a node joins at version 1; updateSmart installs the image (version 2),
 * and queryDeviceVersion compares the node's version with that image.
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
    /** Point indices a light node reports in its status: 1 on/off (BOOL), 3 lum and 4 temp (SHORT). */
    public static final int POINT_ON_OFF = 1;
    public static final int POINT_LUM = 3;
    public static final int POINT_TEMP = 4;
    public static final int ERROR_NO_MESH = 1;
    public static final int ERROR_ADDRESS_IN_USE = 2;
    public static final int ERROR_UNKNOWN_NODE = 3;
    private static final int FIRMWARE_IMAGE = 2;
    private static AppSigMesh sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Map<Integer, Node>> networks = new HashMap<>();
    private final List<MeshOnlineStatusListener> onlineListeners = new CopyOnWriteArrayList<>();
    private final List<NodeAttributeUpdateCallback> attributeCallbacks = new CopyOnWriteArrayList<>();
    private MeshInfo meshInfo;

    private static class Node {
        final NodeInfo info = new NodeInfo();
        final Map<Integer, TBAttribute> attributes = new LinkedHashMap<>();
        int firmware = 1;
        String ssid;
        String mqttHostPort;
    }

    public static synchronized AppSigMesh instance() {
        if (sInstance == null) sInstance = new AppSigMesh();
        return sInstance;
    }

    private Map<Integer, Node> nodes() {
        return meshInfo == null ? Collections.emptyMap() : networks.get(meshInfo.getMeshUUID());
    }

    @Override
    public synchronized void initMeshInfo(String familyId, String meshId, String netKey, String appKey, int unicastAddr) {
        meshInfo = new MeshInfo(familyId, meshId, netKey, appKey, unicastAddr);
        if (!networks.containsKey(meshId)) networks.put(meshId, new LinkedHashMap<>());
        reportStatus(new ArrayList<>(nodes().values()));
    }

    @Override
    public synchronized MeshInfo getMeshInfo() {
        return meshInfo;
    }

    /** The phone reaches the mesh when a network is set up and holds at least one node to proxy through. */
    @Override
    public synchronized boolean isMeshOnline() {
        return !nodes().isEmpty();
    }

    @Override
    public synchronized void provisionDevice(String mac, byte[] serviceData, int unicastAddr, OnBindDeviceCallback callback) {
        if (meshInfo == null || nodes().containsKey(unicastAddr)) {
            int error = meshInfo == null ? ERROR_NO_MESH : ERROR_ADDRESS_IN_USE;
            handler.post(() -> callback.onFail(unicastAddr, error));
            return;
        }
        Node node = new Node();
        node.info.setMeshAddress(unicastAddr);
        node.info.setMac(mac);
        node.info.setDeviceUUID(Arrays.copyOf(serviceData, Math.min(16, serviceData.length)));
        byte[] deviceKey = new byte[16];
        random.nextBytes(deviceKey);
        node.info.setDeviceKey(deviceKey);
        node.info.setOnOff(0);
        node.info.setLum(100);
        node.info.setTemp(0);
        nodes().put(unicastAddr, node);
        handler.post(() -> callback.onComplete(node.info));
        reportStatus(Collections.singletonList(node));
    }

    @Override
    public synchronized void setNetworkInfo(int meshAddress, String ssid, String pwd, String mqttHostPort, OnSetNetworkInfoCallback callback) {
        Node node = nodes().get(meshAddress);
        if (node == null) {
            handler.post(() -> callback.onFail(meshAddress, ERROR_UNKNOWN_NODE));
            return;
        }
        node.ssid = ssid;
        node.mqttHostPort = mqttHostPort;
        handler.post(() -> callback.onSuccess(meshAddress));
    }

    /** Resets the node and removes it from the network; listeners see it go offline (onOff -1). */
    @Override
    public synchronized void kickOut(int meshAddress, OnKickOutCallback callback) {
        Node node = nodes().remove(meshAddress);
        if (node != null) {
            node.info.setOnOff(-1);
            reportStatus(Collections.singletonList(node));
        }
        if (callback != null) handler.post(() -> callback.onKickOut(meshAddress, node != null));
    }

    @Override
    public synchronized void setAttribute(int unicastAddr, List<TBAttribute> attributes) {
        Node node = nodes().get(unicastAddr);
        if (node == null || attributes == null) return;
        List<TBAttribute> applied = new ArrayList<>();
        for (TBAttribute attribute : attributes) {
            if (attribute.getI() == null || attribute.getT() == null) continue;
            TBAttribute stored = TBAttribute.newTBAttribute(attribute.getI(), DataTypeEnum.getDataType(attribute.getT()),
                    ITVTools.typedValue(attribute.getT(), attribute.getV()));
            node.attributes.put(stored.getI(), stored);
            if (stored.getI() == POINT_ON_OFF) node.info.setOnOff(Boolean.TRUE.equals(ITVTools.typedValue(DataTypeEnum.BOOL.getValue(), stored.getV())) ? 1 : 0);
            else if (stored.getI() == POINT_LUM) node.info.setLum(((Number) ITVTools.typedValue(DataTypeEnum.SHORT.getValue(), stored.getV())).intValue());
            else if (stored.getI() == POINT_TEMP) node.info.setTemp(((Number) ITVTools.typedValue(DataTypeEnum.SHORT.getValue(), stored.getV())).intValue());
            applied.add(stored);
        }
        reportAttributes(unicastAddr, applied);
        reportStatus(Collections.singletonList(node));
    }

    /** The node answers with its own values of the asked points (points it has no value for are left out). */
    @Override
    public synchronized void getAttribute(int unicastAddr, List<TBAttribute> attributes) {
        Node node = nodes().get(unicastAddr);
        if (node == null || attributes == null) return;
        List<TBAttribute> answer = new ArrayList<>();
        for (TBAttribute attribute : attributes) {
            if (attribute.getI() == null) continue;
            int i = attribute.getI();
            if (i == POINT_ON_OFF) answer.add(TBAttribute.newTBAttribute(i, DataTypeEnum.BOOL, node.info.getOnOff() == 1));
            else if (i == POINT_LUM) answer.add(TBAttribute.newShortAttribute(i, node.info.getLum()));
            else if (i == POINT_TEMP) answer.add(TBAttribute.newShortAttribute(i, node.info.getTemp()));
            else if (node.attributes.containsKey(i)) answer.add(node.attributes.get(i));
        }
        reportAttributes(unicastAddr, answer);
    }

    @Override
    public synchronized void setGroupAttribute(int groupAddr, List<TBAttribute> attributes) {
        for (Integer address : new ArrayList<>(nodes().keySet())) setAttribute(address, attributes);
    }

    @Override
    public synchronized void queryDeviceVersion(int unicastAddr, OnDeviceVersionCallback callback) {
        Node node = nodes().get(unicastAddr);
        if (node == null) {
            handler.post(() -> callback.onUpper(-2));
            return;
        }
        FirmwareUpdateVersion version = new FirmwareUpdateVersion();
        version.setCurrentVersion("1." + node.firmware + ".0");
        version.setNewVersion("1." + FIRMWARE_IMAGE + ".0");
        version.setUpgrade(node.firmware < FIRMWARE_IMAGE);
        handler.post(() -> {
            callback.onUpper(version.isUpgrade() ? 0 : -1);
            callback.onResult(Collections.singletonList(version));
        });
    }

    /** Over-the-air update of the node from the firmware at this URL. */
    @Override
    public synchronized void updateSmart(String firmwareUrl, int unicastAddr) {
        Node node = nodes().get(unicastAddr);
        if (node != null && firmwareUrl != null) node.firmware = FIRMWARE_IMAGE;
    }

    private void reportStatus(List<Node> changed) {
        if (changed.isEmpty()) return;
        List<NodeInfo> infos = new ArrayList<>();
        for (Node node : changed) infos.add(node.info);
        handler.post(() -> {
            for (MeshOnlineStatusListener listener : onlineListeners) listener.onlineMeshStatusChange(infos);
        });
    }

    private void reportAttributes(int unicastAddr, List<TBAttribute> attributes) {
        if (attributes.isEmpty()) return;
        Map<Integer, List<TBAttribute>> map = new HashMap<>();
        map.put(unicastAddr, attributes);
        handler.post(() -> {
            for (NodeAttributeUpdateCallback callback : attributeCallbacks) callback.onNodeAttributeUpdate(map);
        });
    }

    /** A new listener gets the current status of every node at once. */
    @Override
    public synchronized void registerOnlineStatusListener(MeshOnlineStatusListener listener) {
        if (onlineListeners.contains(listener)) return;
        onlineListeners.add(listener);
        List<NodeInfo> infos = new ArrayList<>();
        for (Node node : nodes().values()) infos.add(node.info);
        if (!infos.isEmpty()) handler.post(() -> listener.onlineMeshStatusChange(infos));
    }

    @Override
    public void unregisterOnlineStatusListener(MeshOnlineStatusListener listener) {
        onlineListeners.remove(listener);
    }

    @Override
    public void registerNodeAttributeUpdateCallback(NodeAttributeUpdateCallback callback) {
        if (!attributeCallbacks.contains(callback)) attributeCallbacks.add(callback);
    }

    @Override
    public void unregisterNodeAttributeUpdateCallback(NodeAttributeUpdateCallback callback) {
        attributeCallbacks.remove(callback);
    }
}
