/*
 * Maps a lazy-list index to mapper applied to that element; an out-of-range index throws.
 */
package app.tellania.ui

class IndexedItemMapper(
    private val items: List<*>,
    private val mapper: (Any?) -> Any?
) : (Int) -> Any? {
    override fun invoke(index: Int) = mapper(items[index])
}
