/*
 * Has a single callback, so an implementer only reacts to the edit flag.
 */
package com.velrivik.smartlib.ui

/** Told by the scene list whether the current member may add and edit scenes. */
interface OnChangeListener {
    fun onPermission(canEdit: Boolean)
}
