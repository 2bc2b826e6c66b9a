package poimap

import app.sync.ui.BaseActivity

/**
 * Base of the points-of-interest map screen: an app activity whose fields come from the graph.
 */
abstract class PoisMapBaseActivity : BaseActivity()
