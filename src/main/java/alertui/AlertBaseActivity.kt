package alertui

import app.sync.ui.BaseActivity

/**
 * Base of the received-alert screen: an app activity whose fields come from the graph.
 */
abstract class AlertBaseActivity : BaseActivity()
