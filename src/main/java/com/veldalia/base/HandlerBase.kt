package com.veldalia.base

import android.os.Handler
import android.os.Looper

/**
 * Events from a ManagerBase arrive as the enum ordinal, so subclasses compare msg.what against
 * ordinal values.
 */
abstract class HandlerBase : Handler {

    /**
     * Binds to the Looper of the constructing thread.
     */
    constructor() : super()
    constructor(looper: Looper) : super(looper)

    /**
     * Registers this handler with its manager
     */
    abstract fun registerHandler()

    /**
     * Deregisters this handler from its manager
     */
    abstract fun deregisterHandler()

    /**
     * Send a message to handler Thread
     * @param eventEnum the message
     * @param param1 an optional object
     * @param param2 an optional integer
     * @param param3 an optional integer
     */
    abstract fun fireEvent(
        eventEnum: Int,
        param1: Any? = null,
        param2: Int = 0,
        param3: Int = 0
    )
}
