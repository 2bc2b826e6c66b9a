/*
 * Maps each beacon protocol to its byte code; fromValue returns null for any unmatched byte.
 */
package com.veldalia.gtwinterface

enum class BeaconProtocol constructor(val value: Byte) {

    EDDYSTONE(1.toByte()),
    I_BEACON(2.toByte());

    companion object {

        @JvmStatic
        fun fromValue(value: Byte): BeaconProtocol? =
            BeaconProtocol.values().firstOrNull { it.value == value }
    }
}
