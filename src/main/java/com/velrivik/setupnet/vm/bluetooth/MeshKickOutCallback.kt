/*
 * Only logs the mesh address and the outcome; nothing is retried or reported to a screen.
 */
package com.velrivik.setupnet.vm.bluetooth

import android.util.Log
import com.velrivik.tsmart.interfaces.OnKickOutCallback

/**
 * Result of removing a node the cloud refused from the mesh again.
 */
object MeshKickOutCallback : OnKickOutCallback {
    override fun onKickOut(meshAddress: Int, success: Boolean) {
        Log.i("devlog", "node $meshAddress removed from mesh: $success")
    }
}
