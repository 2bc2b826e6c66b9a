/*
 * Inflates the alert receiver layout without a parent and binds the toolbar, the container and
 * four grouped panels: header, address, location and the ptt bar. Each group holder keeps its root
 * next to the views inside it, so a whole panel can be shown or hidden through one field.
 */
package fr.sytabex.app_elles.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import fr.sytabex.app_elles.R

/**
 * The view binding of layout alert_receiver.xml, as the Android build's view binding makes it: the
 * root view and the views that have an id; each group of views is bound as its own part.
 */
class AlertReceiverBinding private constructor(
    val root: View,
    val toolbar: Toolbar,
    val header: Header,
    val ongoingAlertLayout: OngoingAlertLayout,
    val container: FrameLayout,
    val addressPanel: AddressPanel,
    val locationLayout: LocationLayout,
    val pttBar: PttBar,
) {
    class Header(val root: LinearLayout, val imageAvatar: ImageView, val textName: TextView)
    /**
     * The ongoing-alert banner is a single TextView, so its root is the only view it binds.
     */
    class OngoingAlertLayout(val root: TextView)
    class AddressPanel(val root: LinearLayout, val icon: ImageView, val addressText: TextView, val fab: Button)
    class LocationLayout(val root: LinearLayout, val locationButton: Button)
    class PttBar(val root: LinearLayout, val ptt: Button, val playback: Button)

    companion object {
        fun inflate(inflater: LayoutInflater): AlertReceiverBinding {
            // With a null parent, nothing is attached and the root's own layout_ attributes are
            // not turned into layout params.
            val root = inflater.inflate(R.layout.alert_receiver, null, false)
            // Every lookup uses requireViewById, so a missing id throws here, at inflation.
            return AlertReceiverBinding(
                root,
                root.requireViewById(R.id.toolbar),
                Header(root.requireViewById(R.id.header), root.requireViewById(R.id.image_avatar), root.requireViewById(R.id.text_name)),
                OngoingAlertLayout(root.requireViewById(R.id.ongoing_alert_layout)),
                root.requireViewById(R.id.container),
                AddressPanel(root.requireViewById(R.id.address_panel), root.requireViewById(R.id.icon), root.requireViewById(R.id.address_text), root.requireViewById(R.id.fab)),
                LocationLayout(root.requireViewById(R.id.location_layout), root.requireViewById(R.id.location_button)),
                PttBar(root.requireViewById(R.id.ptt_bar), root.requireViewById(R.id.ptt), root.requireViewById(R.id.playback)),
            )
        }
    }
}
