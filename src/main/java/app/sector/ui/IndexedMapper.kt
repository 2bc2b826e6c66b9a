package app.sector.ui

/**
 * Applies [transform] to the item at the given index.
 */
class IndexedMapper(
    private val items: List<Any?>,
    private val transform: Function1<Any?, Any?>
) : Function1<Any?, Any?> {
    /**
     * The argument must be a Number within the bounds of items. toInt drops any fraction.
     */
    override fun invoke(p1: Any?): Any? = transform(items[(p1 as Number).toInt()])
}
