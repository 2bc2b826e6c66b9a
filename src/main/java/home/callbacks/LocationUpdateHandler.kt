/*
 * Forwards a possibly null location to the activity's emergencyDeafService for handling as an
 * update.
 */
package home.callbacks

import android.location.Location
import fr.sytabex.home.ui.HomeActivity

class LocationUpdateHandler(private val activity: HomeActivity) : Function1<Location?, Unit> {
    override fun invoke(loc: Location?) {
        activity.emergencyDeafService.handleLocationUpdate(loc)
    }
}
