package com.veldalia.utils

import io.reactivex.observers.d_2

/**
 * The success value is ignored; errors are only logged.
 */
class SimpleSingleObserver<TYPE> : d_2<TYPE>() {
    override fun onSuccess(value: TYPE) {
    }

    override fun onError(e: Throwable) {
        VeldaLiaLog.e("SimpleSingleObserver.onError() ${e.message}", e)
    }

}
