/*
 * Parameterless function value whose call has no effect at all.
 */
package app.account.ui

private val NoOpHandler: () -> Unit = {}
