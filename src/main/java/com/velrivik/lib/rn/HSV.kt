package com.velrivik.lib.rn

/** A colour as JS sends it: hue 0-360, saturation and value 0-100. */
data class HSV(var h: Float = 0f, var s: Float = 0f, var v: Float = 0f)
