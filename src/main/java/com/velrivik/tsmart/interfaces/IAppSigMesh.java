/*
 * Read access to the mesh network's details and whether it is online.
 */
package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.mesh.MeshInfo;

/** The app's SIG-mesh stack (AppSigMesh). */
public interface IAppSigMesh {
    MeshInfo getMeshInfo();

    boolean isMeshOnline();
}
