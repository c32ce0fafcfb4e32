package com.velrivik.tsmart.interfaces;

/** Result of handing Wi-Fi and MQTT settings to a mesh gateway node (IAppSigMesh.setNetworkInfo). */
public interface OnSetNetworkInfoCallback {
    void onSuccess(int meshAddress);

    void onFail(int meshAddress, int errorCode);
}
