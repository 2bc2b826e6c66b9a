/*
 * Stateless callback that does nothing when invoked; the sector screen passes it as its back
 * action.
 */
package fr.sytabex.sectors.ui

internal object NoopSectorAction : () -> Unit {
    override fun invoke() = Unit
}
