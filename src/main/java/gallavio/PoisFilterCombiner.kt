package gallavio

import fr.sytabex.appelles.core.model.resources.PoiType
import app.resources.bookmarks.PoiResource

class PoisFilterCombiner {
    // Drops non-bookmarked POIs while the bookmarked-only filter is on
    public fun combine(arg0: Pair<Array<PoiType>, Boolean>, arg1: List<PoiResource>): List<PoiResource> {
        val displayState: Boolean = arg0.second
        // Example: with the flag true, [a (bookmarked), b] gives [a]; with it false, both pass.
        return arg1.filter { resource: PoiResource -> !(!resource.isBookmarked && displayState) }
    }
}
