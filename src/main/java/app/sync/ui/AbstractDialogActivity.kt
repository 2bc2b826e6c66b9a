package app.sync.ui

import d.f_2

/**
 * Adds no members of its own; subclasses get only what f_2 provides.
 */
abstract class AbstractDialogActivity : f_2()
