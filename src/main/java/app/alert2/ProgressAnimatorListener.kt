package app.alert2

import android.animation.Animator

/**
 * Confirms the end of the alert when the countdown finishes. Cancelling does nothing, and onStop
 * removes this listener before cancelling.
 */
class ProgressAnimatorListener(private val fragment: AlertEndedQualificationDialogFragment) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) = Unit

    override fun onAnimationEnd(animation: Animator) {
        // The countdown has run out: the end of the alert is confirmed
        fragment.listener.onConfirmed()
        val dialog = fragment.dialog
        if (dialog != null) {
            dialog.dismiss()
        }
    }

    override fun onAnimationCancel(animation: Animator) = Unit

    override fun onAnimationRepeat(animation: Animator) = Unit
}
