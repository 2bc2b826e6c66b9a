package utils

import android.content.Context

/** Holds the application context for the wristband scanner's checks. */
object ContextUtils {
    lateinit var context: Context
        private set

    fun prepare(context: Context) {
        this.context = context.applicationContext
    }
}
