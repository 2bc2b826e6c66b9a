package deeplink

import app.sync.ui.BaseActivity

/**
 * Base of the deep-link router: an app activity whose fields come from the graph.
 */
abstract class DeepLinkActivity : BaseActivity()
