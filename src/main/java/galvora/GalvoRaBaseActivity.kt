package galvora

import app.sync.ui.BaseActivity

/**
 * Base of the beacon pairing screen: an app activity whose fields come from the graph.
 */
abstract class GalvoRaBaseActivity : BaseActivity()
