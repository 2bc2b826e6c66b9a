package app.alert2

import app.sync.ui.BaseActivity

/**
 * Base of the alert-transmitter screen: an app activity whose fields come from the graph.
 */
abstract class BaseAlertActivity : BaseActivity()
