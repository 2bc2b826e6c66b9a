/*
 * Inflates the alert transmitter layout once and looks up each view it binds by id. The contact
 * status, address and button panel views are grouped into nested holders. The three contact slots
 * each get a layout, a photo and a connection-status view with matching numbers, and the four
 * alert circles are bound one by one.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import fr.sytabex.app_elles.R

/**
 * The view binding of layout fragment_alert_transmitter.xml, as the Android build's view binding
 * makes it: the root view and the views that have an id; each group of views is bound as its own part.
 */
class FragmentAlertTransmitterBinding private constructor(
    val root: View,
    val contactStatus: ContactStatus,
    val alertCircle1: RelativeLayout,
    val alertCircle2: RelativeLayout,
    val alertCircle3: RelativeLayout,
    val alertCircle4: RelativeLayout,
    val alertZoneTournante: RelativeLayout,
    val relativelayoutContact1: RelativeLayout,
    val relativelayoutContact2: RelativeLayout,
    val relativelayoutContact3: RelativeLayout,
    val alertContactPhoto1: AppCompatImageView,
    val alertContactPhoto2: AppCompatImageView,
    val alertContactPhoto3: AppCompatImageView,
    val viewConnectionStatus1: View,
    val viewConnectionStatus2: View,
    val viewConnectionStatus3: View,
    val addressLayout: AddressLayout,
    val buttonPanel: ButtonPanel,
    val alertEndButton: Button,
) {
    /**
     * The contact status row: its own root and the two call icons inside it.
     */
    class ContactStatus(val root: LinearLayout, val callIcon: ImageView, val imageviewFragmentAlertCallIconEmergencyDeaf: ImageView)
    class AddressLayout(val root: LinearLayout, val addressText: TextView)
    /**
     * Each button's LinearLayout comes before its icon and label: password_toggle_button with
     * urgency, ptt_button with prevention, switch_button with test, and action_button with error.
     */
    class ButtonPanel(
        val root: LinearLayout,
        val passwordToggleButton: LinearLayout, val urgencyIcon: ImageView, val urgencyLabel: TextView,
        val pttButton: LinearLayout, val preventionIcon: ImageView, val preventionLabel: TextView,
        val switchButton: LinearLayout, val testIcon: ImageView, val testLabel: TextView,
        val actionButton: LinearLayout, val errorIcon: ImageView, val errorLabel: TextView,
    )

    companion object {
        /**
         * The layout is inflated against parent with attachToParent false, so the parent's layout
         * params apply. The root is then added only when the caller asks; with a null parent the
         * flag does nothing.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentAlertTransmitterBinding {
            val root = inflater.inflate(R.layout.fragment_alert_transmitter, parent, false)
            if (attachToParent) parent?.addView(root)
            // requireViewById throws IllegalArgumentException when an id is missing, so a renamed
            // id fails here, at inflation. Keep the arguments in the constructor's order:
            // neighbouring parameters share a type, so a swap would still compile.
            return FragmentAlertTransmitterBinding(
                root,
                ContactStatus(root.requireViewById(R.id.contact_status), root.requireViewById(R.id.call_icon), root.requireViewById(R.id.imageview_fragment_alert_call_icon_emergency_deaf)),
                root.requireViewById(R.id.alert_circle_1), root.requireViewById(R.id.alert_circle_2),
                root.requireViewById(R.id.alert_circle_3), root.requireViewById(R.id.alert_circle_4),
                root.requireViewById(R.id.alert_zone_tournante),
                root.requireViewById(R.id.relativelayout_contact_1), root.requireViewById(R.id.relativelayout_contact_2), root.requireViewById(R.id.relativelayout_contact_3),
                root.requireViewById(R.id.alert_contact_photo_1), root.requireViewById(R.id.alert_contact_photo_2), root.requireViewById(R.id.alert_contact_photo_3),
                root.requireViewById(R.id.view_connection_status_1), root.requireViewById(R.id.view_connection_status_2), root.requireViewById(R.id.view_connection_status_3),
                AddressLayout(root.requireViewById(R.id.address_layout), root.requireViewById(R.id.address_text)),
                ButtonPanel(
                    root.requireViewById(R.id.button_panel),
                    root.requireViewById(R.id.password_toggle_button), root.requireViewById(R.id.urgency_icon), root.requireViewById(R.id.urgency_label),
                    root.requireViewById(R.id.ptt_button), root.requireViewById(R.id.prevention_icon), root.requireViewById(R.id.prevention_label),
                    root.requireViewById(R.id.switch_button), root.requireViewById(R.id.test_icon), root.requireViewById(R.id.test_label),
                    root.requireViewById(R.id.action_button), root.requireViewById(R.id.error_icon), root.requireViewById(R.id.error_label),
                ),
                root.requireViewById(R.id.alert_end_button),
            )
        }
    }
}
