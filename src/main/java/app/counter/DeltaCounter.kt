package app.counter

/**
 * Simple delta counter
 */
data class DeltaCounter(var count: Int = 0)
