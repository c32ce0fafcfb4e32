/*
 * Outcome of setting network info, keyed by the node's mesh address.
 */
package com.velrivik.tsmart.interfaces;

public interface OnSetNetworkInfoCallback {
    void onSuccess(int meshAddress);

    void onFail(int meshAddress, int errorCode);
}
