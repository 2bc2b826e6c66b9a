/*
 * Adds a log() operator to each RxJava stream type that writes subscribe, dispose or cancel, and
 * item or terminal events through VeldaLiaLog, every line prefixed with a call-site tag.
 * Completable, Maybe and Single log through doOnEvent and the printEvent overloads, while Flowable
 * and Observable log every notification through doOnEach. The tag is computed once, when log() is
 * called, not per event. Because these functions are inline, their body runs in the caller's
 * frame, so the first .kt frame is the calling site.
 */
package com.veldalia.utils.extensions

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import com.veldalia.utils.VeldaLiaLog

/**
 * The tag is taken here, at assembly time, so all events of this stream share it.
 */
inline fun Completable.log(): Completable {
    val tag = tag()
    return doOnEvent { printEvent(tag, it) }.doOnSubscribe { VeldaLiaLog.d("$tag : Subscribe") }
        .doOnDispose { VeldaLiaLog.d("$tag : Dispose") }
}


/**
 * For Maybe, doOnEvent passes both arguments as null when it completes without a value, which logs
 * Complete; a non-null value is checked before the error.
 */
inline fun <T> printEvent(tag: String, success: T?, error: Throwable?) = when {
    success == null && error == null -> VeldaLiaLog.d("$tag : Complete")
    success != null -> VeldaLiaLog.d("$tag : Success $success")
    error != null -> VeldaLiaLog.d("$tag : Error $error")
    else -> -1
}


// Tag of the first Kotlin frame on the call stack: "File::method:line"
inline fun tag() = Thread.currentThread().stackTrace.first { it.fileName.endsWith(".kt") }
    .let { stackTrace -> "${stackTrace.fileName.substringBefore(".kt")}::${stackTrace.methodName}:${stackTrace.lineNumber}" }


/**
 * Completable's doOnEvent passes only the error, which is null on normal completion.
 */
inline fun printEvent(tag: String, error: Throwable?) = when {
    error != null -> VeldaLiaLog.d("$tag : Error $error")
    else -> VeldaLiaLog.d("$tag : Complete")
}

/**
 * Flowable has no dispose, so the cancel of its subscription is logged instead.
 */
inline fun <reified T> Flowable<T>.log(): Flowable<T> {

    val stackTrace = Thread.currentThread().stackTrace.first { it.fileName.endsWith(".kt") }

    val tag = "${stackTrace.fileName.substringBefore(".kt")}::${stackTrace.methodName}:${stackTrace.lineNumber}"
    // doOnEach receives a Notification for every onNext, onError and onComplete.
    return doOnEach { VeldaLiaLog.d("$tag : Each $it") }
        .doOnSubscribe { VeldaLiaLog.d("$tag : Subscribe") }
        .doOnCancel { VeldaLiaLog.d("$tag : Cancel") }
}


inline fun <reified T> Maybe<T>.log(): Maybe<T> {
    val tag = tag()
    return doOnEvent { success, error -> printEvent(tag, success, error) }.doOnSubscribe { VeldaLiaLog.d("$tag : Subscribe") }
        .doOnDispose { VeldaLiaLog.d("$tag : Dispose") }
}


inline fun <reified T> Observable<T>.log(): Observable<T> {

    val stackTrace = Thread.currentThread().stackTrace.first { it.fileName.endsWith(".kt") }

    val tag = "${stackTrace.fileName.substringBefore(".kt")}::${stackTrace.methodName}:${stackTrace.lineNumber}"
    return doOnEach { VeldaLiaLog.d("$tag : Each $it") }
        .doOnSubscribe { VeldaLiaLog.d("$tag : Subscribe") }
        .doOnDispose { VeldaLiaLog.d("$tag : Dispose") }
}


inline fun <reified T> Single<T>.log(): Single<T> {
    val tag = tag()
    return doOnEvent { success, error -> printEvent(tag, success, error) }.doOnSubscribe { VeldaLiaLog.d("$tag : Subscribe") }
        .doOnDispose { VeldaLiaLog.d("$tag : Dispose") }
}
