package com.veldalia.utils

import hd.b_2
import hd.h_2
import hd.l_2
import hd.p_2
import hd.v_2

/**
 * Log when single is successful or failed and when user stop the event.
 * To use it add ".log()" before ".subscribe" call
 */
fun <T> v_2<T>.log() : v_2<T> {
    // Computed once before the chain, so every event of this stream is logged under the same tag.
    val tag = tag()
    return this.e { success: T?, error: Throwable? -> printEvent(tag, success, error) }
            .f { _ ->
                VeldaLiaLog.d(tag, "Subscribe")
            }.c { ->
                VeldaLiaLog.d(tag, "Dispose")
            }
}

/**
 * Log when maybe correspond to :
 * - Complete
 * - Success
 * - Failed
 * And when user stop the event.
 * To use it add ".log()" before ".subscribe" call
 */
fun <T> l_2<T>.log() : l_2<T> {
    val tag = tag()
    return this.c { success: T?, error: Throwable? -> printEvent(tag, success, error) }
            .d { _ ->
                VeldaLiaLog.d(tag, "Subscribe")
            }.b { ->
                VeldaLiaLog.d(tag, "Dispose")
            }
}

/**
 * Log when completable correspond to :
 * - Complete
 * - Failed
 * And when user stop the event.
 * To use it add ".log()" before ".subscribe" call
 */
fun b_2.log(): b_2 {
    val tag = tag()
    return this.j { error: Throwable? -> printEvent(tag, error) }
            .l { _ ->
                VeldaLiaLog.d(tag, "Subscribe")
            }.h { ->
                VeldaLiaLog.d(tag, "Dispose")
            }
}

/**
 * Log for each element of the Observable and when user stop the event.
 * To use it add ".log()" before ".subscribe" call
 */
fun <T> p_2<T>.log() : p_2<T> {
    val tag = tag()
    // Each element is put into the message through its string form, so large elements give long
    // log lines.
    return this.i { none -> VeldaLiaLog.d(tag, "Each $none") }
            .m { _ ->
                VeldaLiaLog.d(tag, "Subscribe")
            }
            .h { ->
                VeldaLiaLog.d(tag, "Dispose")
            }
}

/**
 * Log for each element of the Flowable and when user stop the event.
 * To use it add ".log()" before ".subscribe" call
 */
fun <T> h_2<T>.log() : h_2<T> {
    val tag = tag()
    return this.d { none -> VeldaLiaLog.d(tag, "Each $none") }
            .h { _ ->
                VeldaLiaLog.d(tag, "Subscribe")
            }
            .c { ->
                VeldaLiaLog.d(tag, "Cancel")
            }
}

/**
 * Generate the TAG from the first stack frame of a Kotlin file other than this one. It's a combination of the file name, the method name and the line number.
 * @return A tag to display in log.
 */
fun tag() = Thread.currentThread().stackTrace.filter { element -> element.fileName.contains(".kt")}.let { frames -> frames.first { element -> element.fileName != frames.first().fileName } }.let { element -> "${element.fileName.substringBefore(".kt")}::${element.methodName}:${element.lineNumber}" }

/**
 * Print an event according to the result. It can be
 * - Single success = tag + "Success " + entity
 * - Single error = tag + "Error " + Throwable
 * - Complete = tag + "Complete"
 */
fun printEvent(tag: String, success: Any?, error: Throwable?) = when {
    // Both values null is read as completion. This check must stay first, because neither later
    // branch matches that case.
    success == null && error == null -> VeldaLiaLog.d(tag, "Complete")
    // A non-null value is logged as success even when an error is also present.
    success != null -> VeldaLiaLog.d(tag, "Success $success")
    error != null -> VeldaLiaLog.d(tag, "Error $error")
    else -> -1
}

/**
 * Print an event according to the result. It can be
 * - Complete= tag + "Complete"
 * - Completable error = tag + "Error " + Throwable
 */
fun printEvent(tag: String, error: Throwable?) = when {
    // A null error is the only case logged as completion.
    error != null -> VeldaLiaLog.d(tag, "Error $error")
    else -> VeldaLiaLog.d(tag, "Complete")
}
