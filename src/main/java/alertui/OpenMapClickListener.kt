/*
 * Opens the given location in an external map app on click, through a geo URI view intent.
 */
package alertui

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.view.View
import fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity

class OpenMapClickListener(
  private val location: Location,
  private val activity: AlertReceiverActivity,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The coordinates fill both the map center and the query, e.g. 48.85,2.35 gives
        // geo:48.85,2.35?q=48.85,2.35.
        activity.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("geo:${location.latitude},${location.longitude}?q=${location.latitude},${location.longitude}")
            )
        )
    }
}
