/*
 * Sets up app-wide services once per process in onCreate and supplies React Native with its host.
 */
package com.velrivik.tsmart.app

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.velrivik.base.utils.ActivityManager
import com.velrivik.lib.authorize.AuthorizePlatformFactory
import com.velrivik.lib.rn.RnPackages
import com.velrivik.tsmart.interfaces.TSmartApi

/** Starts activity tracking, the cloud SDK, the QQ/WeChat sign-in factory, and hosts React Native. */
class App : Application(), ReactApplication {

    /**
     * One host for the whole process, with RnPackages as its only package.
     */
    private val mReactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> = listOf(RnPackages())
    }

    override fun onCreate() {
        super.onCreate()
        ActivityManager.getManager().init(this)
        TSmartApi.init(this)
        // The sign-in factory receives the build's debug flag.
        AuthorizePlatformFactory.init(this, BuildConfig.DEBUG)
    }

    override fun getReactNativeHost(): ReactNativeHost = mReactNativeHost
}
