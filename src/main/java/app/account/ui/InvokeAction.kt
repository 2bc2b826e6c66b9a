package app.account.ui

// Classe pour encapsuler une action
class InvokeAction(
    private val onBackClick: () -> Unit
) : () -> Unit {
    /**
     * Forwards each call to onBackClick. TopBarContent caches one instance per callback.
     */
    override fun invoke() {
        onBackClick()
    }
}
