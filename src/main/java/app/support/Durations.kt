/*
 * Holds shared time constants; DAY_MILLIS is one day, 86,400,000 ms.
 */
package app.support

import java.util.concurrent.TimeUnit

object Durations {
    @JvmField
    val DAY_MILLIS: Long = TimeUnit.DAYS.toMillis(1)
}
