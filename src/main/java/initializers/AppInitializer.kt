package initializers

/**
 * One step of the watch app's start. AppEllesWearApplication runs every initializer of its set in
 * a coroutine once the application is created, passing null.
 */
interface AppInitializer {
    suspend fun initialize(params: Unit?)
}
