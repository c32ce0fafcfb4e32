/*
 * Contract of the RN network module: init with a context, release, and relay native answers.
 */
package com.velrivik.lib.rn.interfaces

import android.content.Context

interface IRNNetworkModule {
    fun init(reactContext: Context)

    fun release()

    /** The host app's answer to a func JS sent through callNativeFunc. */
    fun onNativeFuncCallback(func: String, code: Int, message: Any?)
}
