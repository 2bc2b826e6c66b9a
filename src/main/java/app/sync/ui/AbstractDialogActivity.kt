package app.sync.ui

import androidx.appcompat.app.AppCompatActivity

/**
 * Adds no members of its own; subclasses get only what AppCompatActivity provides.
 */
abstract class AbstractDialogActivity : AppCompatActivity()
