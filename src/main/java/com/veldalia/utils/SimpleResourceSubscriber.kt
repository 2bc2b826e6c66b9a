/*
 * Flowable subscriber whose default start requests Long.MAX_VALUE items; it then drops every item
 * and only logs errors.
 */
package com.veldalia.utils

import io.reactivex.subscribers.ResourceSubscriber

class SimpleResourceSubscriber<TYPE> : ResourceSubscriber<TYPE>() {
    override fun onNext(value: TYPE) {
    }

    override fun onComplete() {
    }

    override fun onError(e: Throwable) {
        VeldaLiaLog.e("SimpleResourceSubscriber() ${e.message}", e)
    }

}
