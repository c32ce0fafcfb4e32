package com.velrivik.tsmart.interfaces;

import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.tsmart.mesh.MeshInfo;

import java.util.List;

/** The app's SIG-mesh stack: network keys, provisioning, node attributes and status listeners. */
public interface IAppSigMesh {
    void initMeshInfo(String familyId, String meshId, String netKey, String appKey, int unicastAddr);

    MeshInfo getMeshInfo();

    boolean isMeshOnline();

    void provisionDevice(String mac, byte[] serviceData, int unicastAddr, OnBindDeviceCallback callback);

    void setNetworkInfo(int meshAddress, String ssid, String pwd, String mqttHostPort, OnSetNetworkInfoCallback callback);

    void kickOut(int meshAddress, OnKickOutCallback callback);

    void setAttribute(int unicastAddr, List<TBAttribute> attributes);

    void getAttribute(int unicastAddr, List<TBAttribute> attributes);

    void setGroupAttribute(int groupAddr, List<TBAttribute> attributes);

    void queryDeviceVersion(int unicastAddr, OnDeviceVersionCallback callback);

    void updateSmart(String firmwareUrl, int unicastAddr);

    void registerOnlineStatusListener(MeshOnlineStatusListener listener);

    void unregisterOnlineStatusListener(MeshOnlineStatusListener listener);

    void registerNodeAttributeUpdateCallback(NodeAttributeUpdateCallback callback);

    void unregisterNodeAttributeUpdateCallback(NodeAttributeUpdateCallback callback);
}
