/*
 * Shows a dialog of four tappable rows, each mapped to one AlertType, and reports the chosen type
 * to the host activity. onAttach stores the host as the listener. Each row's click goes through
 * dispatchQualification, which closes the dialog and then calls back. Attaching fails unless the
 * host implements AlertQualificationListener.
 */
package fr.sytabex.app_elles.ui.alert.receiver

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import app.alert3.AlertType
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import fr.sytabex.app_elles.R

class AlertQualificationDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Builds the dialog only while attached to an activity; otherwise it throws
        // IllegalStateException.
        return activity?.let {
            val builder = MaterialAlertDialogBuilder(it)
            val layoutInflater = requireActivity().layoutInflater
            val inflatedView = layoutInflater.inflate(R.layout.alert_qualification_dialog, null)

            // The safe call skips a row that is missing from the layout, so that type simply
            // cannot be chosen.
            inflatedView.findViewById<LinearLayout>(R.id.list_item_real_case)?.setOnClickListener {
                dispatchQualification(AlertType.URGENCY)
            }

            inflatedView.findViewById<LinearLayout>(R.id.list_item_prevention)?.setOnClickListener {
                dispatchQualification(AlertType.PREVENTION)
            }

            inflatedView.findViewById<LinearLayout>(R.id.list_item_replay_or_live)?.setOnClickListener {
                dispatchQualification(AlertType.TEST)
            }

            inflatedView.findViewById<LinearLayout>(R.id.list_item_control)?.setOnClickListener {
                dispatchQualification(AlertType.ERROR)
            }

            builder.setView(inflatedView)
                .setTitle(R.string.alert_reason_selection_dialog_title)
                .setNegativeButton(R.string.dialog_negative_button_label) { _, _ ->
                }
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * Relies on the listener set in onAttach; calling this before attach throws because the
     * lateinit field is still unset.
     */
    fun dispatchQualification(alertType: AlertType) {
        dialog?.dismiss()
        listener.onQualificationSelected(alertType)
    }

    private lateinit var listener: AlertQualificationListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement the interface fails here with a ClassCastException
            // naming the context.
            listener = context as AlertQualificationListener
        } catch (e:ClassCastException) {
            throw ClassCastException("$context must implement AlertQualificationDialogFragmentListener")
        }
    }

    interface AlertQualificationListener {
        fun onQualificationSelected(alertType: AlertType)
    }
}
