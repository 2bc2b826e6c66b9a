package com.veldalia.gtwinterface.enums

/**
 * Unlike most enums in this package, the entries carry no byte value.
 */
enum class AckStatus {
    /**
     * Reserved for SOS alert ack type
     */
    READ,

    /**
     * Reserved for other alert types than SOS
     */
    RECEIVED,
    DISTRIBUTED,

    /**
     * Reserved for community recipient
     */
    UNCONCERNED
}
