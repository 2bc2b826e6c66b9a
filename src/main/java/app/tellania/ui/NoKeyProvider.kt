package app.tellania.ui

// Gives every item the same (null) content type.
class NoKeyProvider : (Any?) -> Any? {
    /**
     * With a null type every resource row can reuse any other row's layout.
     */
    override fun invoke(it: Any?): Any? {
        return null
    }

    companion object {
        val INSTANCE: NoKeyProvider = NoKeyProvider()
    }
}
