/*
 * A single shared object, exposed as a static field, to synchronize on.
 */
package app.sync

object SyncLock {
    @JvmField
    val lock = Any()
}
