/*
 * Picks the first advertisement from a list, or null when empty.
 */
package home.callbacks

import fr.sytabex.appelles.core.model.resources.Advertisement

class FirstAdvertisementSelector {
    operator fun invoke(advertisements: List<Advertisement>): Advertisement? {
        return advertisements.getOrNull(0)
    }
}
