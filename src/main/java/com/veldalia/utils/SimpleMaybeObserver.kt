/*
 * Maybe observer that discards the value and completion and only logs errors, so failures still
 * leave a trace.
 */
package com.veldalia.utils

class SimpleMaybeObserver<TYPE : Any> : io.reactivex.observers.DisposableMaybeObserver<TYPE>() {
    override fun onSuccess(value: TYPE) {
    }

    override fun onComplete() {
    }

    override fun onError(e: Throwable) {
        VeldaLiaLog.e("SimpleObserver.onError() ${e.message}", e)
    }

}
