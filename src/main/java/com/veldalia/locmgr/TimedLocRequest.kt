package com.veldalia.locmgr

import java.lang.ref.WeakReference

class TimedLocRequest(handler: TimedLocRequestHandler) {

    /**
     * Held weakly so a pending request does not keep its handler from being collected.
     */
    var handlerRef = WeakReference(handler)

    /**
     * Returns the handler, or null once it has been collected;
     * in that case this request is removed from the timed requests.
     */
    fun getHandler() : TimedLocRequestHandler? {
        var handler = handlerRef.get()
        if(handler == null){
            LocManagerProvider.get().getTimedLocRequests().remove(this)
        }
        return handler
    }
}
