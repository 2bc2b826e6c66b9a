/*
 * Declares one callback through which implementers receive updated Android Location values.
 */
package com.veldalia.locmgr

import android.location.Location

interface ILocListener {
    fun onLocationChanged(loc: Location)
}
