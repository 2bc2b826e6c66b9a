package app.poi.ui

/**
 * Maps every item to `null`.
 */
object NullMapper : (Any?) -> Any? {
    /**
     * The Nothing? return type makes null the only possible result.
     */
    override fun invoke(item: Any?): Nothing? = null
}
