package settings.main

import app.preference.PreferenceCategory

// Maps a list index to the content type of the category at that index.
internal class ItemKeyLambda(
    private val items: List<PreferenceCategory>,
    private val keyFunction: (PreferenceCategory) -> Any?
) : (Int) -> Any?
{
    override operator fun invoke(index: Int): Any?
    {
        // Indices come from items(count = categories.size), so they stay within items.
        return keyFunction(this.items[index])
    }
}
