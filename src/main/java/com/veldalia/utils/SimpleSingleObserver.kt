/*
 * Single observer that discards the success value and only logs the error, for calls whose result
 * is not needed.
 */
package com.veldalia.utils

import io.reactivex.observers.DisposableSingleObserver

class SimpleSingleObserver<TYPE : Any> : DisposableSingleObserver<TYPE>() {
    override fun onSuccess(value: TYPE) {
    }

    override fun onError(e: Throwable) {
        VeldaLiaLog.e("SimpleSingleObserver.onError() ${e.message}", e)
    }

}
