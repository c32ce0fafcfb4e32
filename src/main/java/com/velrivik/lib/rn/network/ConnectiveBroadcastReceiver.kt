/*
 * Turns each connectivity broadcast into a JS event by querying the current active network rather
 * than reading the intent.
 */
package com.velrivik.lib.rn.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule

/** Tells JS of network changes: NetworkStatusEvent {isConnected, type ("wifi", "mobile"... or "none")}. */
class ConnectiveBroadcastReceiver(private val reactContext: ReactApplicationContext) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        val status = WritableNativeMap()
        // No active network leaves info null, so isConnected is false.
        status.putBoolean("isConnected", info?.isConnected == true)
        // The platform type name is lower-cased, so "WIFI" becomes "wifi"; a null name gives
        // "none".
        status.putString("type", info?.typeName?.lowercase() ?: "none")
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit("NetworkStatusEvent", status)
    }
}
