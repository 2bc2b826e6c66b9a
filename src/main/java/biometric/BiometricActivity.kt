package biometric

import app.sync.ui.BaseActivity

/**
 * Base of the authentication settings screen: an app activity whose fields come from the graph.
 */
abstract class BiometricActivity : BaseActivity()
