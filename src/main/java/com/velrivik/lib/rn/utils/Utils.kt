/*
 * Broadcast helper that keeps intents inside this app.
 */
package com.velrivik.lib.rn.utils

import android.content.Context
import android.content.Intent

object Utils {
    /** Sends inside this app only, so the manifest receivers (RnFuncBroadcast) get it. */
    fun sendBroadcast(context: Context, intent: Intent) {
        // setPackage changes the caller's own intent before it is sent.
        context.sendBroadcast(intent.setPackage(context.packageName))
    }
}
