package app.widget

import app.sync.ui.BaseActivity

/**
 * Base of the widgets presentation screen: an app activity whose fields come from the graph.
 */
abstract class WidgetActivity : BaseActivity()
