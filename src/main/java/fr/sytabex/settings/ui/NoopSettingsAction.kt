/*
 * Stateless callback that does nothing when invoked; the settings sector dialog passes it as back.
 */
package fr.sytabex.settings.ui

internal object NoopSettingsAction : () -> Unit {
    override fun invoke() = Unit
}
