package fr.sytabex.settings.ui

import app.sync.ui.BaseActivity

/**
 * Base of the settings screen: an app activity whose fields come from the graph.
 */
abstract class SettingsBaseActivity : BaseActivity()
