/*
 * Drops verbose, debug and warning messages, writes the rest to the Android log under a default
 * tag when none is given, then passes each message and throwable to every registered listener.
 */
package app.log

import android.util.Log
import timber.log.Timber

/**
 * Prints the loggable messages to the Android log and forwards them to the [listeners].
 */
class LogTree : Timber.Tree() {
    fun interface LogListener {
        fun onLog(message: String, t: Throwable?)
    }

    val listeners = mutableListOf<LogListener>()

    public override fun isLoggable(priority: Int): Boolean {
        return when (priority) {
            Log.VERBOSE, Log.DEBUG, Log.WARN -> false
            else -> true
        }
    }

    public override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (!isLoggable(priority)) {
            return
        }

        Log.println(priority, tag ?: "App-Elles", message)

        listeners.forEach { it.onLog(message, t) }
    }
}
