/*
 * Returns the second advertisement, or null for lists shorter than two.
 */
package home.callbacks

import fr.sytabex.appelles.core.model.resources.Advertisement

class SecondAdvertisementSelector {
    operator fun invoke(advertisements: List<Advertisement>): Advertisement? {
        return advertisements.getOrNull(1)
    }
}
