package app.callbacks

/**
 * Single abstract method, so a lambda can stand in for a Trigger.
 */
fun interface Trigger<IT, SL> {
    /**
     * Executes the trigger.
     */
    fun trigger()
}
