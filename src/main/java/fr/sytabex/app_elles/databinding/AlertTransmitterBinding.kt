package fr.sytabex.app_elles.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import fr.sytabex.app_elles.R

/**
 * The view binding of layout alert_transmitter.xml, as the Android build's view binding makes it:
 * the root view and the fragment container.
 */
class AlertTransmitterBinding private constructor(val root: View, val container: FrameLayout) {
    companion object {
        fun inflate(inflater: LayoutInflater): AlertTransmitterBinding {
            val root = inflater.inflate(R.layout.alert_transmitter, null, false)
            return AlertTransmitterBinding(root, root.requireViewById(R.id.container))
        }
    }
}
