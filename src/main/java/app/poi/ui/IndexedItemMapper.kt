package app.poi.ui

/**
 * Maps an index to the result of [mapper] for the item of [items] at that index.
 */
class IndexedItemMapper(
    val items: List<Any?>,
    val mapper: NullMapper,
) : (Int) -> Any? {

    /**
     * An index outside items throws IndexOutOfBoundsException from the list access.
     */
    override fun invoke(index: Int): Any? {
        return mapper(items[index])
    }
}
