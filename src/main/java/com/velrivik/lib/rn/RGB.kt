package com.velrivik.lib.rn

/** A colour as JS sends it: red, green and blue 0-255. */
data class RGB(var r: Int = 0, var g: Int = 0, var b: Int = 0)
