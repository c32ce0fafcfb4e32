package com.velrivik.lib.rn.interfaces

import android.content.Context

/** The RN network module as the host app sees it. */
interface IRNNetworkModule {
    fun init(reactContext: Context)

    fun release()

    /** The host app's answer to a func that JS sent through callNativeFunc. */
    fun onNativeFuncCallback(func: String, code: Int, message: Any?)
}
