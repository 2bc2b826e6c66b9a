package app.alert2

import android.view.View
import fr.sytabex.app_elles.R

/**
 * Called when geocoding succeeds, to display the address to the user.
 */
class GeocodeSuccessCoroutine(private val fragment: AlertTransmitterFragment, private val address: String) {
    fun invokeSuspend() {
                    // binding must still be set; after it is cleared this throws
                    // NullPointerException.
                    val binddd = fragment.binding!!
            val addressErrorView = binddd.addressLayout.addressText
            addressErrorView.setVisibility(View.VISIBLE)
            // The address is formatted into address_description. The same text view shows the
            // error message.
            addressErrorView.setText(fragment.getString(R.string.address_description, address))
                }
}
