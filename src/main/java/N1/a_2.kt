/*
 * Wraps a function that builds replacement data from a CorruptionException; c calls it with the
 * exception.
 */
package N1

import androidx.datastore.core.CorruptionException

/**
 * Handles data store corruption exception.
 */
class a_2<T>(produceNewData: (CorruptionException) -> T) : M1.a_2<T> {
    @JvmField
    val a: (CorruptionException) -> T = produceNewData

    override fun c(ex: CorruptionException): T {
        return a(ex)
    }
}
