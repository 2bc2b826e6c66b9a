package com.veldalia.utils.extensions

import Bb.a_2
import Bb.e_2
import Bb.g_2
import Bb.i_2
import Bb.n_2
import com.veldalia.utils.VeldaLiaLog

/**
 * The tag is taken once, when log() is called, so every logged event repeats the same tag.
 */
fun a_2.log(): a_2 {
    val tag = tag()
    return doOnEvent { printEvent(tag, it) }.doOnSubscribe { VeldaLiaLog.d("$tag : Subscribe") }
        .doOnDispose { VeldaLiaLog.d("$tag : Dispose") }
}


/**
 * Both null means completion; a non-null success is logged as Success even if error is also set.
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


inline fun printEvent(tag: String, error: Throwable?) = when {
    error != null -> VeldaLiaLog.d("$tag : Error $error")
    else -> VeldaLiaLog.d("$tag : Complete")
}

inline fun <reified T> e_2<T>.log(): e_2<T> {

    // first() throws if no frame on the stack has a file name ending in .kt.
    val stackTrace = Thread.currentThread().stackTrace.first { it.fileName.endsWith(".kt") }

    val tag = "${stackTrace.fileName.substringBefore(".kt")}::${stackTrace.methodName}:${stackTrace.lineNumber}"
    return doOnEach { VeldaLiaLog.d("$tag : Each $it") }
        .doOnSubscribe { VeldaLiaLog.d("$tag : Subscribe") }
        .doOnCancel { VeldaLiaLog.d("$tag : Cancel") }
}


/**
 * Being inline, the body runs in the caller's frame, so the tag names the calling method.
 */
inline fun <reified T> g_2<T>.log(): g_2<T> {
    val tag = tag()
    return doOnEvent { success, error -> printEvent(tag, success, error) }.doOnSubscribe { VeldaLiaLog.d("$tag : Subscribe") }
        .doOnDispose { VeldaLiaLog.d("$tag : Dispose") }
}


inline fun <reified T> i_2<T>.log(): i_2<T> {

    val stackTrace = Thread.currentThread().stackTrace.first { it.fileName.endsWith(".kt") }

    val tag = "${stackTrace.fileName.substringBefore(".kt")}::${stackTrace.methodName}:${stackTrace.lineNumber}"
    return doOnEach { VeldaLiaLog.d("$tag : Each $it") }
        .doOnSubscribe { VeldaLiaLog.d("$tag : Subscribe") }
        .doOnDispose { VeldaLiaLog.d("$tag : Dispose") }
}


inline fun <reified T> n_2<T>.log(): n_2<T> {
    val tag = tag()
    return doOnEvent { success, error -> printEvent(tag, success, error) }.doOnSubscribe { VeldaLiaLog.d("$tag : Subscribe") }
        .doOnDispose { VeldaLiaLog.d("$tag : Dispose") }
}
