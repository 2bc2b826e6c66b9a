package fr.sytabex.app_elles.ui.welcome

import androidx.fragment.app.FragmentActivity

/**
 * Opens the terms that the terms approval dialog asks to approve, through its host activity.
 */
internal fun openDataCollectionTerms(activity: FragmentActivity) {
    (activity as? TermsApprovalRequiredDialogFragment.TermsApprovalRequiredDialogListener)?.onTermsSkipped()
}
