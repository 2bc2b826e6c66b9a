/*
 * Turns a per-item function into an index-based lambda by calling it on items[index]; an index out
 * of range throws.
 */
package app.bookmark

class ItemKeyMapper(
    private val keyFunction: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = keyFunction(items[index])
}
