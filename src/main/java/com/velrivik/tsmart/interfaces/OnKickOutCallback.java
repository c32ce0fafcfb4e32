/*
 * Reports the removed node's address together with a success flag.
 */
package com.velrivik.tsmart.interfaces;

/** Result of removing a node from the SIG mesh (IAppSigMesh.kickOut); success is false for an unknown node. */
public interface OnKickOutCallback {
    void onKickOut(int meshAddress, boolean success);
}
