/*
 * Process-wide mutable settings that callers fill in before opening an RN page, plus the cloud
 * host lookup.
 */
package com.velrivik.lib.rn

import com.velrivik.tsmart.interfaces.TSmartEnvironment

/** What the next RN panel loads: its bundle, whether it ships in the assets, its component name. */
object TBReactNative {
    var rnBundleName: String = ""
    var rnAsset: Boolean = false
    var rnName: String = ""

    /** The cloud base URL, handed to device panels. */
    @JvmStatic
    fun getBaseUrl(): String? = TSmartEnvironment.getHost()
}
