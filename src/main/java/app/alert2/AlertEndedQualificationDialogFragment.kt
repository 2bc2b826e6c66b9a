package app.alert2

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import app.alert3.AlertType
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import fr.sytabex.app_elles.R

/**
 * Asks the user to qualify an ending alert. If nothing is chosen within the ten-second countdown,
 * the end is confirmed.
 */
class AlertEndedQualificationDialogFragment : DialogFragment() {
    lateinit var listener: AlertEndedQualificationDialogFragmentListener
    private var progressAnimator: ObjectAnimator? = null

    interface AlertEndedQualificationDialogFragmentListener {
        /**
         * Called when the user confirmed the end of the alert.
         */
        fun onConfirmed()

        /**
         * Called when the user selected or change an alert qualification
         */
        fun onQualificationSelected(type: AlertType)
    }

    /**
     * Called when the dialog is first created.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back press and outside taps cannot close it. It ends only through an option, the button
        // or the countdown.
        isCancelable = false

        val activity = activity
        val dialog = if (activity != null) {
            val builder = MaterialAlertDialogBuilder(activity)
            val inflater = requireActivity().layoutInflater
            val dialogView = inflater.inflate(R.layout.alert_ended_qualification_dialog_fragment, null)
            val urgency = dialogView.findViewById<LinearLayout>(R.id.option_urgency)!!
            urgency.setOnClickListener(QualificationOptionClickListener(this, 0))

            val prevention = dialogView.findViewById<LinearLayout>(R.id.option_prevention)!!
            prevention.setOnClickListener(LocationPermissionClickListener(this, 0))

            val test = dialogView.findViewById<LinearLayout>(R.id.option_test)!!
            test.setOnClickListener(PermissionResetClickListener(this, 0))

            val error = dialogView.findViewById<LinearLayout>(R.id.option_error)!!
            error.setOnClickListener(BluetoothPermissionClickListener(this, 0))

            // Countdown after which the end of the alert is confirmed automatically
            val progressBar = dialogView.findViewById<ProgressBar>(R.id.progress_bar)!!
            progressBar.max = 100
            // Progress runs from 0 to 100 over 10000 ms, about one step per 100 ms. Reaching the
            // end confirms through ProgressAnimatorListener.
            val animator = ObjectAnimator.ofInt(progressBar, "progress", 0, 100)
            animator.duration = 10000L
            animator.addListener(ProgressAnimatorListener(this))
            animator.start()
            // Kept so onStop can detach and cancel it.
            progressAnimator = animator
            builder.setView(dialogView)
            builder.setTitle(R.string.alert_ended_dialog_title)
            // The negative button confirms the end of the alert without a qualification.
            builder.setNegativeButton(R.string.alert_ended_dialog_negative_button, QualificationDialogClickListener(this, 0))
            builder.create()
        } else {
            null
        }

        // No dialog can be built without an attached activity.
        return dialog ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * Reports the selected alert qualification to the listener and closes the dialog.
     */
    fun onOptionSelected(type: AlertType) {
        listener.onQualificationSelected(type)
        // dialog is null when none is created, so dismissal is skipped then.
        dialog?.dismiss()
    }

    /**
     * Called when the Fragment is attached to its parent Activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The listener comes from the parent fragment, so this dialog must be shown by a
            // fragment that implements the listener.
            listener = parentFragment as AlertEndedQualificationDialogFragmentListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement AlertQualificationDialogFragmentListener")
        }
    }

    /**
     * Called when the Fragment is no longer started.
     */
    override fun onStop() {
        super.onStop()
        // Listeners are removed first so that cancelling does not confirm the end of the alert
        val animator = progressAnimator
        if (animator != null) {
            animator.removeAllListeners()
        }
        val animator2 = progressAnimator
        if (animator2 != null) {
            animator2.cancel()
        }
    }
}
