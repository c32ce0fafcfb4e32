package com.velrivik.lib.rn

/** A colour as JS sends it: hue 0-360, saturation and lightness 0-100. */
data class HSL(var h: Float = 0f, var s: Float = 0f, var l: Float = 0f)
