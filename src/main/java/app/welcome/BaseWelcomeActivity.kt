package app.welcome

import app.sync.ui.BaseActivity

/**
 * Base of the welcome screen: an app activity whose fields come from the graph.
 */
abstract class BaseWelcomeActivity : BaseActivity()
