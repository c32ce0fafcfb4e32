package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.mesh.NodeInfo;

/** Result of provisioning a device into the SIG mesh (IAppSigMesh.provisionDevice). */
public interface OnBindDeviceCallback {
    void onComplete(NodeInfo node);

    void onFail(int meshAddress, int errorCode);
}
