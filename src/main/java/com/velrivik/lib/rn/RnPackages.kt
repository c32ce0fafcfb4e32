/*
 * Registers the app's only RN native module and exposes it to native code through a static getter.
 */
package com.velrivik.lib.rn

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.velrivik.lib.rn.react.RNNetworkModule

/** The app's RN native modules; keeps the module it makes so native code can answer JS through it. */
class RnPackages : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        // init runs before RN receives the module; each call replaces the stored instance.
        rnNetworkModule = RNNetworkModule(reactContext).apply { init(reactContext) }
        return listOf(rnNetworkModule)
    }

    companion object {
        /**
         * Reading it before createNativeModules throws UninitializedPropertyAccessException.
         */
        private lateinit var rnNetworkModule: RNNetworkModule

        @JvmStatic
        fun getRNNetworkModule(): RNNetworkModule = rnNetworkModule
    }
}
