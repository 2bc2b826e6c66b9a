/*
 * Suspends, passing each emitted settings value through SettingsCollector until the flow
 * completes.
 */
package app.datalayer

suspend fun DataLayerCommunicator.collectSettings() {
    preferences.settings().collect(SettingsCollector(this))
}
