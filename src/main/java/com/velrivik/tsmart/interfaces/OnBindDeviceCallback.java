/*
 * Bind outcome: the finished node, or an address with an error code.
 */
package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.mesh.NodeInfo;

public interface OnBindDeviceCallback {
    void onComplete(NodeInfo node);

    void onFail(int meshAddress, int errorCode);
}
