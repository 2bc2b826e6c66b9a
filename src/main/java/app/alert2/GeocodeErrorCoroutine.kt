package app.alert2

import android.view.View
import fr.sytabex.app_elles.R

/**
 * Called when geocoding fails, to show an error message in place of the address.
 */
class GeocodeErrorCoroutine(private val fragment: AlertTransmitterFragment) {
    fun invokeSuspend() {
        // binding must still be set; after it is cleared this throws NullPointerException.
        val binddd = fragment.binding!!
        val addressErrorView = binddd.addressLayout.addressText
        addressErrorView.setVisibility(View.VISIBLE)
        addressErrorView.setText(fragment.getString(R.string.error_geocoding_location))
    }
}
