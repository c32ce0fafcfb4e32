/*
 * Receives many node status reports at once, each a NodeInfo carrying an address and the last
 * known state.
 */
package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.mesh.NodeInfo;

import java.util.List;

/** Status reports of SIG-mesh nodes; NodeInfo.onOff is -1 for a node that is unreachable. */
public interface MeshOnlineStatusListener {
    void onlineMeshStatusChange(List<NodeInfo> meshOnlineStatusList);
}
