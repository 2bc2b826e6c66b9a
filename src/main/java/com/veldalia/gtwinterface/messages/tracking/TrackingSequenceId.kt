/*
 * Hands out increasing sequence numbers, starting at 1, shared by all tracking requests.
 */
package com.veldalia.gtwinterface.messages.tracking

object TrackingSequenceId {
    private var sequenceId = 0
    fun getNextSequenceId(): Int {
        return ++sequenceId
    }
}
