package com.velrivik.lib.rn.ui

import com.facebook.react.ReactActivity
import com.velrivik.lib.rn.TBReactNative

/**
 * An RN page. The component is the one TBReactNative names; it is read when the activity is
 * constructed, so TBReactNative is set before the page opens.
 */
abstract class BaseRNActivity : ReactActivity() {

    override fun getMainComponentName(): String? = TBReactNative.rnName
}
