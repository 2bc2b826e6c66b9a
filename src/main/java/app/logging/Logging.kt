package app.logging

import timber.log.Timber

/**
 * The app's log calls, handed to Timber (and so to the planted [app.log.LogTree]).
 * [logger] and [instance] are this same object.
 */
object Logging {
    val logger: Logging get() = this
    val instance: Logging get() = this

    fun d(message: String?) = Timber.d(message)
    fun debug(message: String?) = Timber.d(message)

    fun info(message: String?, vararg args: Any?) = Timber.i(message, *args)
    fun log(message: String?) = Timber.i(message)

    fun w(message: String?) = Timber.w(message)
    fun warn(message: String?) = Timber.w(message)
    fun warning(message: String?) = Timber.w(message)

    fun e(t: Throwable?) = Timber.e(t)
    fun error(t: Throwable?) = Timber.e(t)
    fun error(t: Throwable?, message: String?) = Timber.e(t, message)
    fun error(message: String?, t: Throwable? = null) = Timber.e(t, message)
    fun log(t: Throwable?) = Timber.e(t)

    fun capture(t: Throwable?) = Timber.e(t)
    fun capture(t: Throwable?, message: String?) = Timber.e(t, message)
    fun capture(message: String?) = Timber.e(message)
}
