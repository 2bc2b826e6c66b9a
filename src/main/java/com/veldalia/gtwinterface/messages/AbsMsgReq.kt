/*
 * Base for buffer-written messages that set direction to 1 and draw a new random exchange id.
 */
package com.veldalia.gtwinterface.messages

import kotlin.random.Random

abstract class AbsMsgReq : AbsMsgUp() {
    init {
        direction = 1
        exchangeId = Math.abs(Random.nextInt())
    }
}
