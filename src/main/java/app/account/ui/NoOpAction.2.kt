package app.account.ui

/**
 * Empty () -> Unit for parameters that must receive a callback.
 */
private val NoOpAction: () -> Unit = {}
