/*
 * Base for RN screens. Set TBReactNative.rnName before starting a subclass, or the empty default
 * name is used.
 */
package com.velrivik.lib.rn.ui

import com.facebook.react.ReactActivity
import com.velrivik.lib.rn.TBReactNative

/** An RN page running the component TBReactNative names (read when the activity is constructed). */
abstract class BaseRNActivity : ReactActivity() {

    override fun getMainComponentName(): String? = TBReactNative.rnName
}
