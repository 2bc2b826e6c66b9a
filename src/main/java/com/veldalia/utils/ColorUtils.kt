/*
 * Brightness is the weighted root-mean-square of the 0–255 RGB channels, and below 140 counts as
 * dark; pure red gives about 139.4, so it is dark.
 */
package com.veldalia.utils

import android.graphics.Color
import kotlin.math.pow
import kotlin.math.sqrt

val Int.brightness: Float
    get() {
        val a = 0.299f * Color.red(this).toFloat().pow(2) +
                0.587f * Color.green(this).toFloat().pow(2) +
                0.114f * Color.blue(this).toFloat().pow(2)
        return sqrt(a)
    }

val Int.isDarkColor: Boolean
    get() {
        return brightness < 140
    }
