/*
 * Maps an index to mapper(items[index]); an index outside the items list throws from the list
 * lookup before the mapper runs.
 */
package app.widget

private class ItemAtIndexFunction(
  items: List<Any>,
  mapper: NullResultFunction,
): (Int) -> Any? {
  val mapper: (Any?) -> Any? = mapper
  val items: List<Any> = items


  override fun invoke(index: Int): Any? {
    val item = items[index]

    return mapper(item)

  }
}
