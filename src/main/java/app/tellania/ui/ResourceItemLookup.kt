package app.tellania.ui

import fr.sytabex.appelles.core.model.resources.TellaNiaResource

/**
 * Maps a list index to keySelector's result for that resource; an out-of-range index throws.
 */
class ResourceItemLookup(
    private val resources: List<TellaNiaResource>,
    private val keySelector: (TellaNiaResource) -> Any?
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return this.keySelector.invoke(this.resources.get(index))
    }
}
