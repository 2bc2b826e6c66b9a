package app.sync.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import app.sync.dialog.SynchronisationDialogFragment
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity
import kotlinx.coroutines.launch

/**
 * Holds the single sync dialog reference shared by showSynchronisationDialog.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Do not reference this dialog directly
     *  Use [showSynchronisationDialog] instead.
     *
     * This instance is used to
     *      - avoid showing the sync dialog when it is already shown
     *      - on sync end, the dialog must be dismissed
     */
    protected var syncDialog: SynchronisationDialogFragment? = null

    companion object {
        @JvmStatic
        fun AlertReceiverActivity.showSynchronisationDialog(showOrDismiss: Boolean) {
            lifecycleScope.launch {
                // Waits until resumed, so the fragment transaction is never committed after the
                // activity state is saved.
                lifecycle.withResumed {
                    // Show or dismiss the synchronisation dialog once the activity is resumed
                    if (showOrDismiss && syncDialog == null) {
                        syncDialog = SynchronisationDialogFragment(R.string.synchronisation_dialog_text).also {
                            it.show(supportFragmentManager, "SynchronisationDialogFragment")
                        }
                    } else if (!showOrDismiss) {
                        // The reference is cleared even when no dialog was shown, so the next show
                        // request always creates one.
                        syncDialog?.dismiss().also {
                            syncDialog = null
                        }
                    }
                }
            }
        }
    }
}
