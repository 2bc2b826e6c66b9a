/*
 * Builds a terms-approval dialog that cannot be dismissed without choosing. Its custom view has a
 * button that opens the data-collection terms, and the dialog itself has confirm and decline
 * buttons. onAttach stores the host as listener before the dialog is built. Confirm calls
 * onTermsAccepted and decline calls onTermsSkipped.
 */
package fr.sytabex.app_elles.ui.welcome

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import fr.sytabex.app_elles.R

class TermsApprovalRequiredDialogFragment : DialogFragment() {
    var listener: TermsApprovalRequiredDialogListener? = null

    interface TermsApprovalRequiredDialogListener {
        fun onTermsAccepted()

        fun onTermsDeclined()

        fun onTermsSkipped()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws IllegalStateException when the fragment has no activity, which supplies both the
        // builder context and the inflater.
        return activity?.let { fragmentActivity ->
            fragmentActivity.let { activity ->
                // Use the Builder class for convenient dialog construction
                val builder = MaterialAlertDialogBuilder(activity)
                val inflater = activity.layoutInflater
                val mainView: View = inflater.inflate(R.layout.dialog_customview_terms_approbation, null)

                val termsButton = mainView.findViewById<AppCompatButton>(R.id.button_terms_approbation)
                // findViewById returns null if the layout lacks this id, and the !! then throws
                // while the dialog is being built.
                termsButton!!.setOnClickListener {
                    openDataCollectionTerms(activity)
                }
                builder.setView(mainView)


                builder.setTitle(R.string.dialog_terms_approbation_title)
                    .setMessage(R.string.dialog_terms_approbation_body)
                    .setPositiveButton(R.string.dialog_terms_approbation_confirm) { _, _ ->
                        listener?.onTermsAccepted()

                    }
                    .setNegativeButton(R.string.dialog_terms_approbation_decline) { _, _ ->
                        listener?.onTermsSkipped()

                    }
                    .setCancelable(false)
                // DialogFragment applies its own isCancelable to the dialog it receives. Setting
                // it here, as well as on the builder, blocks back presses and outside taps.
                isCancelable = false
                // Create the AlertDialog object and return it
                builder.create()

            }
        } ?: throw IllegalStateException("Activity cannot be null")

    }

    /**
     * A host context that does not implement the listener interface fails here with a
     * ClassCastException naming that context, before onCreateDialog runs.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Verify that the host activity implements the callback interface
        try {
            // Keep the listener so we can send events to the host
            listener = context as TermsApprovalRequiredDialogListener
        } catch (e: ClassCastException) {
            // The activity doesn't implement the interface, throw exception
            throw ClassCastException(
                (context.toString() +
                        " must implement TermsApprovalRequiredDialogListener")
            )
        }
    }


    private companion object {
        const val DEFAULT_INDEX = 0
    }

}
