package com.veldalia.gtwinterface.messages

import exchange.ExchangeIds

abstract class AbsMsgReq : AbsMsgUp() {
    init {
        setDirection(1)
        // Each request draws a new exchange id, and abs drops its sign.
        setExchangeId(Math.abs(ExchangeIds.generator.nextValue()))
    }
}
