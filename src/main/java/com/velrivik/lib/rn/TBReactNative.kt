package com.velrivik.lib.rn

import com.velrivik.tsmart.interfaces.TSmartEnvironment

/**
 * What the next RN panel loads: its bundle, whether that bundle ships in the assets, and the
 * component name the panel activity starts.
 */
object TBReactNative {
    var rnBundleName: String = ""
    var rnAsset: Boolean = false
    var rnName: String = ""

    /** Cloud base URL handed to device panels, so JS calls the same server as the app. */
    @JvmStatic
    fun getBaseUrl(): String? = TSmartEnvironment.getHost()
}
