/*
 * Function value that takes no arguments and does nothing when invoked.
 */
package app.account.ui

private val NoOpCallback: () -> Unit = {}
