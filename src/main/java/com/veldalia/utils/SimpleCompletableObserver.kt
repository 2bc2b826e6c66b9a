/*
 * Completable observer that ignores completion and only logs errors, for subscriptions needing no
 * result.
 */
package com.veldalia.utils

class SimpleCompletableObserver : io.reactivex.observers.DisposableCompletableObserver() {
    override fun onComplete() {
    }

    override fun onError(e: Throwable) {
        VeldaLiaLog.e("SimpleObserver.onError() ${e.message}", e)
    }

}
