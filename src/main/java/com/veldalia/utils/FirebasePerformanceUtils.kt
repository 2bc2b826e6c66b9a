/*
 * Holds a map of Firebase Performance traces keyed by integer, with an entry point taking gateway
 * client messages.
 */
package com.veldalia.utils

import com.google.firebase.perf.metrics.Trace
import com.veldalia.gtwinterface.GatewayClientMessage

object FirebasePerformanceUtils {

    private val pendingTraces = mutableMapOf<Int, Trace>()

    @JvmStatic
    fun newMessage(message: GatewayClientMessage) {
    }
}
