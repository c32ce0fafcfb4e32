/*
 * Carries the func name, result code and message back to JS.
 */
package com.velrivik.lib.rn.interfaces

/** A JS callback waiting for the host app's answer to a func. */
interface IRnNativeFuncCallback {
    fun callback(typeFunc: String, code: Int, message: Any?)
}
