package com.veldalia.base

abstract class ManagerBase {
    val handlerList: MutableList<HandlerBase> = ArrayList()

    /**
     * Notify all registered handlers that an event occurred
     * @param eventEnum the event
     * @param param1 the eventual parameter
     */
    fun <E : Enum<E>> notify(eventEnum: E, param1: Any? = null, param2: Int = 0, param3: Int = 0) {
        // Registration and removal take the same lock, so the list cannot change while handlers
        // are being notified.
        synchronized(handlerList) {
            for (handler in handlerList) {
                // Only the ordinal is passed on. Reordering enum constants changes the values that
                // handlers match.
                handler.fireEvent(eventEnum.ordinal, param1, param2, param3)
            }
        }
    }

    fun registerHandler(handler: HandlerBase) {
        synchronized(handlerList) {
            handlerList.add(handler)
        }
    }

    fun unregisterHandler(handler: HandlerBase) {
        synchronized(handlerList) {
            handlerList.remove(handler)
        }
    }
}
