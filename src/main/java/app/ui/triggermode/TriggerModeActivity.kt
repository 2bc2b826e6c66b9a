package app.ui.triggermode

import app.sync.ui.BaseActivity

/**
 * Base of the trigger-modes screen: an app activity whose fields come from the graph.
 */
abstract class TriggerModeActivity : BaseActivity()
