/*
 * Base for messages written to a buffer that reuse a given exchange id and set direction to 2.
 */
package com.veldalia.gtwinterface.messages

abstract class AbsMsgConf(exchange: Int) : AbsMsgUp() {
    init {
        exchangeId = exchange

        direction = 2
    }
}
