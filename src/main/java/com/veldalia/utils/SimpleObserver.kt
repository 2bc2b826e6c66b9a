/*
 * Observable observer that drops every item and completion and only logs errors that reach it.
 */
package com.veldalia.utils

class SimpleObserver<TYPE : Any> : io.reactivex.observers.DisposableObserver<TYPE>() {
    override fun onNext(value: TYPE) {
    }

    override fun onComplete() {
    }

    override fun onError(e: Throwable) {
        VeldaLiaLog.e("SimpleObserver.onError() ${e.message}", e)
    }

}
