package com.veldalia.utils

import rxsupport.SubscriberBase

/**
 * Items and completion are ignored; errors are only logged.
 */
class SimpleResourceSubscriber<TYPE> : SubscriberBase<TYPE>() {
    override fun onNext(value: TYPE) {
    }

    override fun onComplete() {
    }

    override fun onError(e: Throwable) {
        VeldaLiaLog.e("SimpleResourceSubscriber() ${e.message}", e)
    }

}
