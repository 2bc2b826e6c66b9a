package com.veldalia.utils

/**
 * Notified when a VeldaLiaServiceEnum service starts or stops.
 */
interface IVeldaLiaServiceListener {
    fun onStartService(service: VeldaLiaServiceEnum)
    fun onStopService(service: VeldaLiaServiceEnum)
}
