package app.common

/** Gives access to one value (e.g. the session's preferences). */
interface ValueHolder<out T> {
    val value: T
}
